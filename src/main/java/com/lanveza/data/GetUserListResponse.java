package com.lanveza.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Result of a getUserList request: an error code, an optional message and the users. The users
 * are set as an array and read as a list; until set the list is empty.
 */
public class GetUserListResponse {
    private int error;
    private String errorMessage;
    /**
     * Starts as a growable list. After setUsers it is fixed-size instead.
     */
    private List<UserValues> users = new ArrayList<UserValues>();
    /**
     * Write-only here; not tied to the list size.
     */
    private int numberOfUser;

    public GetUserListResponse(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<UserValues> getUsers() {
        return users;
    }

    public void setUsers(UserValues[] users) {
        // The list is backed by the array: add and remove throw, and changes to the array show
        // through. A null array throws.
        this.users = Arrays.asList(users);
    }

    public void setNumberOfUser(int numberOfUser) {
        this.numberOfUser = numberOfUser;
    }

}
