/*
 * Runs one HTTP exchange for an ApiRequest over HttpURLConnection and exposes the reply as a
 * stream. execute opens the connection. For POST it signs the request, sets the DATE and SIGNATURE
 * headers from fields that signRequest fills, and writes a gzip-compressed body. It then sorts the
 * response code into success, client error or other, and picks the stream accordingly. Callers
 * read through getInputStream, check isFailed, and release everything with close.
 */
package com.draviza.sdk.network;

import com.draviza.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.spec.SecretKeySpec;

class HttpConnection
{
    final String tag = "t";
    URLConnection connection = null;
     OutputStream outputStream;
    /**
     * Starts true, and only the 2xx branch clears it, so a 4xx, any other code or a thrown
     * exception leaves the exchange marked failed.
     */
    private  boolean failed = true;
    /**
     * getInputStream throws NullPointerException while this is null, for example after a 4xx with
     * no error body.
     */
    InputStream inputStream = null;
    private static final String logTag = "info_Http";
    /**
     * Signature and date strings written by signRequest and read back by execute for the POST
     * headers.
     */
    private String security;
    private String date;

    HttpConnection()
    {

    }

    public InputStream getInputStream()
    {
        if(inputStream==null)
            throw new NullPointerException("inputStream was null.");
        return inputStream;
    }

    public void execute(ApiRequest apiRequest) throws URISyntaxException, MalformedURLException, ProtocolException, IOException
    {
        URL url=null;
        try
        {
            // Going through URI first makes syntax problems surface as URISyntaxException before
            // any connection is opened.
            url=new URI(apiRequest.getUrl()).toURL();
            this.connection = url.openConnection();
            this.connection.setUseCaches(false);
            this.connection.setDoInput(true);
            this.connection.setAllowUserInteraction(false);
            // The last path segment becomes the signed request target; for example, a URL ending
            // in /recordBroadCastInstall signs "/recordBroadCastInstall".
            String[] parts = url.toString().split("/");
            ((HttpURLConnection)this.connection).setRequestMethod(apiRequest.getMethod().name());

            // Only POST gets a body, compression headers and signature headers; other methods are
            // sent without them.
            if(apiRequest.getMethod()==ApiRequest.RequestMethod.POST)
            {
                this.connection.setDoOutput(true);
                byte[] compressedBody;
                String requestBody = apiRequest.getBody();
                Logger.getInstance().log(logTag,"Data while sending network request is w/o compression : "+requestBody, Logger.LogLevel.DEBUG, Logger.LogScope.LOCAL);

                // Must run before the header lines below, which read the date and security fields
                // it sets.
                signRequest(apiRequest.getMethod().name(), "/"+parts[parts.length-1]);

                // The content type is non-null here only because getBody was called a few lines
                // earlier.
                this.connection.setRequestProperty("Content-Type", apiRequest.getContentType());
                Logger.getInstance().log(logTag,"Header is"+apiRequest.getContentType(), Logger.LogLevel.INFO, Logger.LogScope.LOCAL);

                this.connection.setRequestProperty("Accept-Encoding","gzip");
                this.connection.setRequestProperty("Content-Encoding","gzip");

                this.connection.setRequestProperty("DATE",date);

                this.connection.setRequestProperty("SIGNATURE",security);

                io.sentry.Sentry.captureMessage("executingRequest  "+requestBody, io.sentry.SentryLevel.DEBUG);
                // Opening the output stream sends the request headers, so every setRequestProperty
                // call has to come before this line.
                OutputStream os = this.connection.getOutputStream();
                // The body string is encoded with the platform default charset before compression.
                compressedBody = compress(requestBody.getBytes());
                os.write(compressedBody);
                Logger.getInstance().log(logTag,"Data while sending network request with compression : "+Arrays.toString(compressedBody), Logger.LogLevel.DEBUG, Logger.LogScope.LOCAL);
                os.close();
            }
            this.connection.connect();

            int responseCode = ((HttpURLConnection)connection).getResponseCode();

            if (responseCode >= 200 && responseCode < 300)
            {
                if("gzip".equals(this.connection.getContentEncoding()))
                {
                    // HttpURLConnection reports -1 here when the server sends no length.
                    long compressedLength= this.connection.getContentLength();
                    this.inputStream = new GZIPInputStream( this.connection.getInputStream());
                    Logger.getInstance().log(logTag,"Response is compressed & lenght compressed is "+compressedLength,Logger.LogLevel.INFO,Logger.LogScope.LOCAL);

                }
                else
                {
                    this.inputStream =  this.connection.getInputStream();
                    Logger.getInstance().log(logTag,"Response is not compressed ",Logger.LogLevel.INFO,Logger.LogScope.LOCAL);
                }

                this.failed = false;
                return;

            }

            // Client errors expose the error body, which HttpURLConnection may return as null, and
            // stay marked failed.
            if (responseCode >= 400 && responseCode < 500)
            {
                this.inputStream = ((HttpURLConnection)this.connection).getErrorStream();
                this.failed = true;
                return;
            }

            // Other codes: expose the status code (and error body, if any) as the response stream
            this.inputStream = ((HttpURLConnection)this.connection).getErrorStream();
            if(this.inputStream == null)
                this.inputStream = StreamUtil.toInputStream(responseCode+"");
            else
                this.inputStream= StreamUtil.toInputStream(responseCode+" : "+StreamUtil.readString(this.inputStream));

        }
        catch (URISyntaxException e)
        {
            throw e;
        }
        catch (MalformedURLException e)
        {
            throw e;
        }
        catch (ProtocolException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw e;
        }

    }

    // Signs the request and stores the DATE and SIGNATURE header values
    public void signRequest(String httpMethod,String requestTarget)
    {
        //security key
        String key = "s" + NetworkException.keyFragment + "cret";
        // The same formatted string is signed and sent as the DATE header; Locale.US fixes English
        // day and month names, and zzz uses the device's default time zone.
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        String requestDate= df.format(new Date());
        // Signs the request target and date with HMAC-SHA256 under the key id "pda".
        org.tomitribe.auth.signatures.Signature signatureSpec = new org.tomitribe.auth.signatures.Signature(
                "pda",
                "hmac-sha256",
                null,
                "(request-target)",
                "date"
        );

        SecretKeySpec securityKey = new SecretKeySpec(key.getBytes(),"HmacSHA256");

        org.tomitribe.auth.signatures.Signer signer = new org.tomitribe.auth.signatures.Signer(securityKey, signatureSpec);

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Date",requestDate);

        try
        {
            // The Signature's string form starts with "Signature ", which is removed so only the
            // parameter list goes into the SIGNATURE header.
            String signature = signer.sign(httpMethod,requestTarget,headerMap).toString().replace("Signature ","");
            // The fields change only on success; if signing throws, they keep their earlier values
            // (null on first use) and execute sends those.
            date = requestDate;
            security = signature;
            Logger.getInstance().log(logTag,"Method name : "+requestTarget+" Date "+date+"Security "+security, Logger.LogLevel.DEBUG, Logger.LogScope.ALL);

        }
        catch (Exception e)
        {
            Logger.getInstance().log(logTag,"Exception while creating security : Method name : "+requestTarget+" Date "+date+"Security "+security, Logger.LogLevel.ERROR, Logger.LogScope.ALL);

        }

    }

    // Gzip-compresses the request body
    public byte[] compress(byte[] data)
    {
        GZIPOutputStream gzipOutputStream = null;

        try
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(outStream);
            gzipOutputStream.write(data);
            gzipOutputStream.flush();
            // Closing writes the gzip trailer; reading the bytes before this would give an
            // incomplete stream.
            gzipOutputStream.close();
            return outStream.toByteArray();

        }
        catch(Exception e)
        {
            // Any failure is rethrown as the unchecked CompressionException.
            throw new CompressionException(e);
        }
        finally
        {
            if (gzipOutputStream != null)
            {
                // A second close on an already closed gzip stream has no effect, so this only
                // matters when an earlier step threw.
                try{gzipOutputStream.close();}catch(Exception e){}
            }

        }

    }

    /**
     * Each field is set to null after release, so repeated calls do nothing more.
     */
    public void close() throws IOException
    {
        if (this.outputStream != null)
        {
            this.outputStream.close();
            this.outputStream = null;
        }

        if (this.connection != null)
        {
            ((HttpURLConnection)this.connection).disconnect();
            this.connection = null;
        }

        if(this.inputStream!=null)
        {
            this.inputStream.close();
            this.inputStream = null;
        }
    }

    public boolean isFailed(){
        return this.failed;
    }

}
