/*
 * Declares an empty class whose companion object has no members.
 */
package com.mobile.base.event

class Event {

    companion object {
    }
}
