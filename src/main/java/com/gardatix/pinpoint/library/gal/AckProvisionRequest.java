/*
 * Builds the body of a provisioning acknowledgement request. The constructor appends "Provision"
 * to the URI. The payload nests the policy type, the stored key and a fixed "1" three elements
 * deep, then adds a second "1" block when remoteWipe is set.
 */
package com.gardatix.pinpoint.library.gal;

import java.io.IOException;

public class AckProvisionRequest extends CommandRequest
{
	private boolean remoteWipe;
	private String tempKey;

	public String getPolicyType()
	{
		// A version float of 12.0 or higher, e.g. 12.1, picks the WBXML type; 2.5 picks the XML
		// type.
		if (getProtocolVersionFloat() >= 12.0)
		{
			return "MS-EAS-Provisioning-WBXML";
		}
		else
		{
			return "MS-WAP-Provisioning-XML";
		}
	}

	public AckProvisionRequest(String serverUrl, String deviceId, boolean ssl, String protocolVersion, boolean trustAllSsl,
	    String clientId, String tempKey, boolean remoteWipe)
	{
		super(serverUrl, deviceId, ssl, protocolVersion, trustAllSsl, clientId);
		setUri(getUri() + "Provision");
		this.tempKey = tempKey;
		this.remoteWipe = remoteWipe;
	}

	@Override
	protected void generateWBXMLPayload() throws IOException
	{
		Serializer serializer = new Serializer();
		serializer.start(901).start(902);
		serializer.start(903);

		serializer.data(904, getPolicyType());

		serializer.data(905, tempKey);

		serializer.data(907, "1");
		
		// Closes the elements opened at 903 and 902, so the optional 908 block sits directly
		// inside 901.
		serializer.end().end();

		if (remoteWipe)
		{
			serializer.start(908);
			serializer.data(907, "1");
			serializer.end();
		}
		// Closes 901 before the bytes are finished and stored.
		serializer.end().done();
		setWbxmlBytes(serializer.toByteArray());
	}
}
