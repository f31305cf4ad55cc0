/* Stand-in for the Metaio AR SDK: events of the cloud plug-in's data source. */
package com.metaio.sdk.jni;

public enum DataSourceEvent
{
	DataSourceEventServerError,
	DataSourceEventNoPoisReturned,
	DataSourceEventServerNotReachable,
	DataSourceEventCouldNotResolveServer
}
