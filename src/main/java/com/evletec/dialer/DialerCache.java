package com.evletec.dialer;

/**
 * Type of ContactsCache's unused cache field.
 */
class DialerCache {
}
