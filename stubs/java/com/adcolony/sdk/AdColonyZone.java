// Stand-in for the AdColony SDK: a zone, passed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
}
