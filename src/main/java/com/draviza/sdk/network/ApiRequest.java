/*
 * Describes one API call: a type code, a callback, an HTTP method and three separate parameter
 * maps, rendered on demand into a URL string and a JSON body. The constructor fixes the endpoint
 * path from the type code. Callers then set the method and add body and lookup parameters. getBody
 * serializes the body map and is also what sets the content type, so getContentType returns null
 * until getBody has run with at least one body parameter. Lookup parameters stored with putParam
 * are only read back through getParam and are never written into the URL or body here.
 */
package com.draviza.sdk.network;

import android.util.Log;

import com.draviza.sdk.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class ApiRequest
{
    /**
     * The chosen constant's name() is passed straight to HttpURLConnection as the request method
     * string.
     */
    protected enum RequestMethod{GET,POST,PUT,DELETE}


    /**
     * The same code picks the URL path here and the response handling in ResponseHandler.
     */
    private final int type;
    private final RequestCallback callback;
    private Hashtable<String, Object> params = null;
    private StringBuilder url=null;
    private Hashtable<String,String> queryParams=null;
    /**
     * Hashtable enumeration order, not insertion order, decides the key order in the JSON body,
     * and Hashtable rejects null keys and values.
     */
    private Hashtable<Object,Object> bodyParams=null;

    private RequestMethod method;
    /**
     * Set only inside getBody when body parameters exist.
     */
    private String contentType=null;

    public ApiRequest(int type,RequestCallback callback)
    {
        this.type=type;
        this.callback=callback;
        buildUrl();
    }
    private void buildUrl()
    {
        // The path is appended directly after Config.apiUrl with no separator; for example, type 7
        // yields Config.apiUrl + "recordBroadCastInstall", and 5 and 6 share one path.
        url=new StringBuilder(Config.apiUrl);
        switch (type)
        {
            case 5:
            case 6:
            {
                url.append("startNewAdSession_2");
                break;
            }
            case 7:
            {
                url.append("recordBroadCastInstall");
                break;
            }
            case 8:
            {
                url.append("recordClicksFromDevice");
                break;
            }
        }
        Log.d("SdkNetwork","SDK URL"+url);
    }

    /**
     * Builds "/?k1=v1&k2=v2": only values are URL-encoded, keys go in raw, and '&' is added only
     * while keys remain, so there is no trailing separator.
     */
    private void appendQueryParams()
    {
        try
        {
            if(queryParams==null)return;

            Enumeration<String> enumUrlParams = queryParams.keys();

            url.append("/?");
            while(enumUrlParams.hasMoreElements())
            {
                String key = enumUrlParams.nextElement();
                String value = queryParams.get(key);
                url.append(key).append("=").append(URLEncoder.encode(value,"UTF-8"));
                if(enumUrlParams.hasMoreElements())
                    url.append('&');
            }
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // An unsupported encoding is turned into the unchecked NetworkException.
            throw new NetworkException(e.getMessage());
        }
    }

    public int getType()
    {
        return type;
    }

    public Object getParam(String key)
    {
        if(params==null) return null;

        return params.get(key);
    }

    public void setMethod(RequestMethod method)
    {
        this.method=method;
    }

    /**
     * Null values are skipped because Hashtable.put throws on null; the map is created on the
     * first accepted value.
     */
    public void putBodyParam(Object key,Object value)
    {
        if(value==null)return;
        if(bodyParams==null)bodyParams=new Hashtable<Object, Object>();
        bodyParams.put(key, value);
    }

    public void putParam(String key,Object value)
    {
        if(params==null)params=new Hashtable<>();
        params.put(key, value);
    }

    /**
     * Copies into the existing body map, so at least one earlier putBodyParam must have created
     * it.
     */
    public void putAllBodyParams(Hashtable<String,Object> value)
    {

        if(value==null)return;
        bodyParams.putAll(value);
    }

    public RequestCallback getCallback()
    {
        return callback;
    }


    public RequestMethod getMethod()
    {
        return this.method;
    }

    public String getUrl()
    {
        if(this.queryParams!= null)
            appendQueryParams();

        return this.url.toString();
    }

    public String getBody()
    {
        if(bodyParams!=null)
        {
            StringBuilder bodyContent=new StringBuilder();
            Enumeration<Object> keys=bodyParams.keys();
            contentType="application/json";
            bodyContent.append("{");

            while(keys.hasMoreElements())
            {
                Object key=keys.nextElement();
                Object value=bodyParams.get(key);
                // These three keys are written unquoted, so their values must already be JSON
                // numbers or JSON text; for example, width 720 and appKey abc become
                // {"width":720,"appKey":"abc"}, in enumeration order.
                if("stats".equals(key)||"height".equals(key)||"width".equals(key))
                    bodyContent.append("\"").append(key).append("\"").append(":").append(value);
                else
                    bodyContent.append("\"").append(key).append("\"").append(":").append("\"").append(escapeJson(String.valueOf(value))).append("\"");
                if(keys.hasMoreElements())
                    bodyContent.append(',');
            }
            bodyContent.append("}");
            return bodyContent.toString();
        }
        // With no body parameters the body is empty and the content type stays null.
        return "";
    }

    // Escapes backslashes and quotes so a value stays inside its JSON string
    private static String escapeJson(String value)
    {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public String getContentType()
    {
        return this.contentType;
    }



}
