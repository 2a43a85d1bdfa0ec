package org.doubango.ngn.services;

import org.doubango.ngn.model.NgnContact;

/** Stand-in for the doubango engine: the contact service (the phone's address book). */
public interface INgnContactService {
    NgnContact getContactByPhoneNumber(String phoneNumber);
}
