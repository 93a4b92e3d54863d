package com.alrozo.reallife_exp.view.userview;

/**
 * One listener serves several request kinds, told apart by urlType.
 */
public interface InterfaceResponseDataRequest {
     /**
      * Callback with the response data and the URL type of the request.
      */
     public void response(String data, int urlType);
}
