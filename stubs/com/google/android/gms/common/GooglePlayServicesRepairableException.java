// Plain stand-in for Google Play services' exception: Play services need the user's repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
