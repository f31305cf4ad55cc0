/* Stand-in for the Metaio AR SDK: the tracking values of one frame (none without a tracker). */
package com.metaio.sdk.jni;

public class TrackingValuesVector
{
}
