package com.lanveza.data;

/**
 * <p>
 * User class it contains all entity data related to the user, e.g. User name,
 * password, User Priority, Permissions, .. etc.
 * </p>
 */
public class User {

    /**
     * <p>
     * holds the user's userName.
     * </p>
     */
    private static String userName = "";

    /**
     * <p>
     * holds the user's password.
     * </p>
     */
    private static String password = "";

    /**
     * <p>
     * boolean that describes if the user have a permission of out going call to be
     * true or false.
     * </p>
     */
    private static boolean outgoingCall = true;
    /**
     * <p>
     * holds the user priority .
     * </p>
     */
    private static int userPriority = -1;

    /**
     * <p>
     * boolean that describes if the user have a permission of out going SMS to be
     * true or false.
     * </p>
     */
    private static boolean sendSms = true;

    /**
     * <p>
     * boolean that describes if the user have a permission of out come SMS to be
     * true or false.
     * </p>
     */
    private static boolean receiveSms = true;

    /**
     * <p>
     * boolean that describes if the user have a permission of tracking to be true
     * or false.
     * </p>
     */
    private static boolean tracking = true;

    /**
     * <p>
     * boolean that describes if the user is an administrator or not.
     * </p>
     */
    private static boolean isAdmin = true;

    /**
     * <p>
     * boolean that describes if the user have a permission to twitter message.
     */
    private static boolean canTwitter = true;

    /**
     * <p>
     * accessor for userName.
     *
     * @return userName
     */
    public static final String getUserName() {
        return userName;
    }

    /**
     * <p>
     * modifier for userName.
     */
    public static final void setUserName(String userName) {
        User.userName = userName;
    }

    /**
     * <p>
     * accessor for password.
     * </p>
     *
     * @return password
     */
    public static String getPassword() {
        return password;
    }

    /**
     * <p>
     * mutator for password.
     * </p>
     *
     * @param password as String
     */
    public static void setPassword(String password) {
        User.password = password;
    }

    /**
     * <p>
     * accessor for boolean that describes if the user have a permission of out
     * going call.
     * </p>
     *
     * @return outgoingCall
     */
    public static boolean isOutgoingCall() {
        // BannerValues reads this to decide between the "not allowed" call icon and the
        // status-based icons.
        return outgoingCall;
    }

    /**
     * <p>
     * mutator for boolean that describes if the user have a permission of out
     * going call.
     * </p>
     *
     * @param outgoingCall boolean
     */
    public static void setOutgoingCall(boolean outgoingCall) {
        User.outgoingCall = outgoingCall;
    }

    /**
     * <p>
     * accessor for User Priority.
     * </p>
     *
     * @return userPriority integer
     */
    public static int isUserPriority() {
        // Despite the "is" prefix, this returns the int priority. -1 means no priority has been
        // set.
        return userPriority;
    }

    /**
     * <p>
     * mutator for User Priority.
     * </p>
     *
     * @param userPriority integer
     */
    public static void setUserPriority(int userPriority) {
        User.userPriority = userPriority;
    }

    /**
     * <p>
     * accessor for boolean that describes if the user have a permission of out
     * going SMS.
     * </p>
     *
     * @return sendSms
     */
    public static boolean isSendSms() {
        return sendSms;
    }

    /**
     * <p>
     * mutator for boolean that describes if the user have a permission of out
     * going SMS.
     * </p>
     *
     * @param sendSms BOOL
     */
    public static void setSendSms(boolean sendSms) {
        User.sendSms = sendSms;
    }

    /**
     * <p>
     * accessor for boolean that describes if the user have a permission of out
     * come SMS.
     * </p>
     *
     * @return receiveSms
     */
    public static boolean isReceiveSms() {
        return receiveSms;
    }

    /**
     * <p>
     * mutator for boolean that describes if the user have a permission of out
     * come SMS.
     * </p>
     *
     * @param receiveSms BOOL
     */
    public static void setReceiveSms(boolean receiveSms) {
        User.receiveSms = receiveSms;
    }

    /**
     * <p>
     * accessor for boolean that describes if the user have a permission of
     * tracking.
     * </p>
     *
     * @return tracking
     */
    public static boolean isTracking() {
        return tracking;
    }

    /**
     * <p>
     * mutator for boolean that describes if the user have a permission of
     * tracking.
     * </p>
     *
     * @param tracking BOOL
     */
    public static void setTracking(boolean tracking) {
        User.tracking = tracking;
    }

    /**
     * <p>
     * accessor for boolean that describes if the user is an administrator or not.
     * </p>
     *
     * @return isAdmin
     */
    public static boolean isAdmin() {
        // Defaults to true, so a user is reported as an administrator until setAdmin(false) is
        // called.
        return isAdmin;
    }

    /**
     * <p>
     * mutator for boolean that describes if the user is an administrator or not.
     * </p>
     *
     * @param isAdmin BOOL
     */
    public static void setAdmin(boolean isAdmin) {
        User.isAdmin = isAdmin;
    }

    /*
     * <p>accessor for canTwitter boolean that describes if the user have a
     * permission to twitter message</p>
     */
    public static boolean isCanTwitter() {
        // Defaults to true until explicitly set.
        return canTwitter;
    }

    /*
     * <p>mutator for canTwitter boolean that describes if the user have a
     * permission to twitter message</p>
     */
    public static void setCanTwitter(boolean canTwitter) {
        User.canTwitter = canTwitter;
    }
}
