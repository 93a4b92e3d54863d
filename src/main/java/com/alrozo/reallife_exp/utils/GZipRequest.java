/*
 * A Volley string request that asks the server for compressed bodies and decompresses every
 * response body as gzip before passing the text to the listener. The parent's headers are kept,
 * and cache headers from the response are used for Volley's cache entry.
 */
package com.alrozo.reallife_exp.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GZipRequest extends StringRequest{

    public GZipRequest(int method,String url,Response.Listener<String> listener,Response.ErrorListener errorListener){
        super(method,url,listener,errorListener);
    }

    public GZipRequest(String url,Response.Listener<String> listener,Response.ErrorListener errorListener){
        super(url,listener,errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError{
        final Map<String,String> params=new HashMap<>();
        // The parent's headers are copied first so that adding the encoding header keeps any
        // headers the base request already supplies.
        params.putAll(super.getHeaders());
        params.put("Accept-Encoding","gzip,deflate");
        return params;
    }

    @Override
    public Response parseNetworkResponse(final NetworkResponse response){
        try{
            final GZIPInputStream gis=new GZIPInputStream(new ByteArrayInputStream(response.data));
            // No charset is given, so the bytes are decoded with the platform default charset.
            final InputStreamReader reader=new InputStreamReader(gis);
            final BufferedReader in=new BufferedReader(reader);
            String read;
            String s="";
            // readLine strips line terminators, so lines are joined with nothing between them; for
            // example, a body of "a\nb" yields "ab".
            while((read=in.readLine())!= null){
                s+=read;
            }
            reader.close();
            in.close();
            gis.close();
            return Response.success(s,HttpHeaderParser.parseCacheHeaders(response));
        } catch(final IOException e){
            // Any IOException, including one from a body that is not gzip data, is delivered to
            // the error listener as a ParseError.
            return Response.error(new ParseError());
        }
    }
}
