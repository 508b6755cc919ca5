package com.elnoren.pathserver;

import java.net.URI;
import java.net.URISyntaxException;

public class SimpleURICreatorImpl implements AsynPathRequest.URICreator{

	@Override
	public URI createPathURI(String bookProtocol) {
    URI uri;
    try {
           uri = new URI(bookProtocol.replaceFirst("^book://", "http://"));
        }catch (URISyntaxException e1) {
           e1.printStackTrace();
           // Malformed input yields null, not an exception.
           uri=null;
        }
    return uri;
	}

	@Override
	public String charset() {
		return "gbk";
	}

}
