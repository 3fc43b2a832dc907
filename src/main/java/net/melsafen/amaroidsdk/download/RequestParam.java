package net.melsafen.amaroidsdk.download;

/**
 * The POST body: the prefix (may be null) is written before the body.
 */
public class RequestParam {

	private String prefix;

	private String body;

	public RequestParam(String prefix, String body) {
		this.prefix = prefix;
		this.body = body;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getBody() {
		return body;
	}

}
