/*
 * Fetches a URL with GET and parses a 200 response body as a JSON object, making at most five
 * attempts. Each kind of failure bumps counters that lengthen the next connect and read timeouts,
 * and flags a wait before the next attempt. The wait starts at a random 2 to 3 seconds. The result
 * is the parsed object, an object holding result -1 when a RequestException is caught, or null if
 * every attempt fails or gets a non-200 status.
 */
package com.norlano.a.graphics;

import android.os.Build;

import com.norlano.base.scene.graphics.json.RequestException;
import com.norlano.base.scene.graphics.json.JsonObject;
import com.norlano.base.scene.graphics.json.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.SSLException;

public class HttpFetcher {

	public static JsonObject fetch(String urlString) {
		URL url = null;
		

		try 
		{
			// Keep-alive is turned off for the whole process on platform versions before Froyo.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
		    	System.setProperty("http.keepAlive", "false");
		    
		    url = new URL(urlString);
		}
		catch (MalformedURLException ex)
		{
		    throw new IllegalArgumentException("invalid url: " + urlString);
		}	
		
		int retryWaitMs 	        = new Random().nextInt(1000) + 2000;
		int retryWait               = 0;
		int retryCount              = 0;
		int connectionTimeoutCount  = 0;
		int readTimeoutCount        = 0;
		JsonObject returnObj        = null;

		do 
		{		
			HttpURLConnection urlConnection =    null;
			InputStream is					=    null;
			OutputStream os					=    null;
			
			try 
			{
				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setRequestProperty("Accept-Encoding", "identity"); 
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");						
				// Connect timeout by timeouts counted: 0 gives 1500 ms, 1 gives 2500, 2 gives
				// 5500, 3 gives 7500. Read timeout likewise: 15000, 18000, 25000, 30000.
				urlConnection.setConnectTimeout(1500 + (connectionTimeoutCount > 1 ? 2000 : 1000) * connectionTimeoutCount);
				urlConnection.setReadTimeout(15000 + (readTimeoutCount > 1 ? 5000 : 3000) * readTimeoutCount);						
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setUseCaches(false);

				urlConnection.setRequestMethod("GET");
				urlConnection.connect();					

				String host 		=   url.getHost();
				String connectInfo 	=   urlConnection.getURL().getHost();
				
				
				if(host.equals(connectInfo)==false);

			
				int statusCode = urlConnection.getResponseCode();

				// Any other status leaves returnObj null and flags no wait, so the next attempt
				// follows at once.
				if (statusCode == 200) 
				{
					is = urlConnection.getInputStream();
					JsonReader jr = new JsonReader(readStream(is));
					returnObj = new JsonObject(jr);
				} 
			}
			catch (SSLException ex) 
			{	
				// SSL failures lengthen only the connect timeout, not the read timeout.
				connectionTimeoutCount++;				
				retryWait++;
			}
			catch (SocketTimeoutException ex)
			{
				connectionTimeoutCount++;					
				readTimeoutCount++;
				retryWait++;
			}
			catch (EOFException ex)
			{				
				// An early end of stream on the first attempt retries without waiting.
				if (retryCount > 0)
					retryWait++;										
			}
			catch (RequestException ex)
			{								
				// A non-null object ends the loop, so this reply is not retried.
				returnObj = new JsonObject();
				try {
					returnObj.put("result", -1);
				} catch (Exception e) {
				}					
			}					
			catch (Exception ex)
			{
				connectionTimeoutCount++;					
				readTimeoutCount++;
				retryWait++;
			}	
			finally 
			{								
				try
				{							
					if (os != null)							
						os.close();

					if (is != null)												
						is.close();			
				}
				catch (Exception ex){}

				if (null != urlConnection)
					urlConnection.disconnect();				
			}

			// wait before the next attempt, doubling the delay each time
			if (retryWait > 0)
			{
				// An interrupt ends the wait and the attempts, and stays set for the caller.
				try { Thread.sleep(retryWaitMs); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
				retryWaitMs *= 2;
				retryWait = 0;
			}																					

			// The count rises on every pass, and the loop exits on any non-null result. A wait
			// flagged by the fifth attempt still runs before the loop ends.
			retryCount++;

		}while ((returnObj == null) && (retryCount < 5));			

		return returnObj;			
	}

	
	private static String readStream(InputStream is) throws IOException {
		// Reads to the end of the stream in 2048-byte chunks; an empty body gives an empty string.
		byte[] buffer = new byte[2048];
		int readSize = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024*4);

		while( (readSize = is.read(buffer)) != -1 ) {
			baos.write(buffer, 0, readSize);
		}

		// ByteArrayOutputStream.toString decodes with the platform default charset.
		return baos.toString(); // Convert bytes to String			
	}
}
