/*
 * ViewDetails subclass that adds no fields or behavior of its own.
 */
package com.lanvalor.sdk.mantis;

public class DefaultViewDetails extends ViewDetails {
}
