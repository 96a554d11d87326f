/* Stand-in for the Umeng update SDK (no registry serves it): the answer of an update check. */
package com.umeng.update;

public class UpdateResponse {
	public String version;

	public UpdateResponse(String version) {
		this.version = version;
	}
}
