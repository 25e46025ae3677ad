/*
 * Downloads one URL on its own thread, started by the constructor, and hands the bytes to a
 * DownloadListener. run() sends the request to a gateway address with the real host in an
 * X-Online-Host header, follows one 302 redirect and retries once on a non-200 status. It then
 * reads the body, reporting total size and progress. Success calls onData(true, bytes) and any
 * exception calls onData(false, null), and the connection is closed afterwards. url, host and path
 * are static, so every instance shares them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {
	private HttpConnection connection;

	private static String host;

	private static String path;
	
	private static String url;

	private boolean useProxy = true;
	 
	private String postData;

	private int method = 0;

	private DownloadListener listener;
	
	/**
	 * The thread starts before the constructor returns, so listener calls can come at any time
	 * after construction.
	 */
	public HttpFetcher(String url, String postData, int method, DownloadListener dm) {
		HttpFetcher.url = url;
		// the method argument is ignored, requests are always sent as GET
		this.method = 0;
		this.postData = postData;
		this.listener = dm;
		new Thread(this).start();
	}
	
	public final void run() {
		try {
			// The scheme is added when absent, and the check ignores case.
			if (url.toLowerCase().indexOf("http://") < 0) {
				url = "http://" + url;
			}
			// the WAP gateway, host:port; a setting, so that runs and tests reach a server on this machine
			String gateway = System.getProperty("huaer.gateway") != null ? System.getProperty("huaer.gateway") : "10.0.0.172:80";
			String header = "http://";
			int hostEnd = header.length();

			int pathStart;
			if ((pathStart = url.indexOf('/', hostEnd)) < 0) {
				host = url.substring(hostEnd);
				path = "";
			} else if (url.indexOf("10.0.0.172") < 0) {
				host = url.substring(hostEnd, pathStart);
				path = url.substring(pathStart);
			}
			String realUrl;
			// Only the path is sent to the gateway, and the real host travels in X-Online-Host.
			if (useProxy) {
				realUrl = "http://" + gateway + path;
			} else {
				realUrl = "http://" + host + path;
			}
			
			if (method == 0) {
				openGet(realUrl);
			} else {
				openPost(realUrl, postData);
			}

			// One redirect is followed: Location is split the same way and requested again. A
			// second 302 is left to the retry below.
			if (connection.getResponseCode() == 302) {
				String redirectUrl = connection.getHeaderField("Location");
				if (redirectUrl.toLowerCase().indexOf("http://") < 0) {
					redirectUrl = "http://" + redirectUrl;
				}

				hostEnd = header.length();
				if ((pathStart = redirectUrl.indexOf('/', hostEnd)) < 0) {
					host = redirectUrl.substring(hostEnd);
					path = "";
				} else {
					host = redirectUrl.substring(hostEnd, pathStart);
					path = redirectUrl.substring(pathStart);
				}

				if (useProxy) {
					realUrl = "http://" + gateway + path;
				} else {
					realUrl = "http://" + host + path;
				}

				if (method == 0) {
					openGet(realUrl);
				} else {
					openPost(realUrl, postData);
				}
			}

			if (connection.getResponseCode() != 200) {
				if (method == 0) {
					openGet(realUrl);
				} else {
					openPost(realUrl, postData);
				}
			}
			// still not 200 after the retry: the body is the server's error, not the data
			if (connection.getResponseCode() != 200) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}

			InputStream is = null;
			byte rspData[] = null;
			// getLength() is -1 when the server gives no length. The buffer starts at the length,
			// capped at 40960 bytes.
			final int totalLen = (int) connection.getLength();
			listener.setTotal(totalLen);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(totalLen > 0 && totalLen < 40960 ? totalLen : 40960);
			byte chunk[] = new byte[4096];
			is = connection.openInputStream();
			// With a known length, at most totalLen bytes are read in chunks of up to 4096, with
			// progress after each chunk. A stream that ends early stops the loop with fewer bytes.
			// An unknown length reads to the end with no progress calls.
			if (totalLen > 0) {
				int actual = 0;
				int byteRead = 0;
				while (byteRead < totalLen
						&& (actual = is.read(chunk, 0, Math.min(chunk.length, totalLen - byteRead))) != -1) {
					System.out.println("actual = " + actual);
					buffer.write(chunk, 0, actual);
					byteRead += actual;
					listener.setProgress(byteRead);
				}
			} else {
				int next;
				while ((next = is.read(chunk, 0, chunk.length)) != -1) {
					buffer.write(chunk, 0, next);
				}
			}
			rspData = buffer.toByteArray();
			listener.onData(true, rspData);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onData(false, null);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}	
	private void openGet(String url) {
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			if (useProxy)
				connection.setRequestProperty("X-Online-Host", host);
			setRequestHeaders();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	private void openPost(String url, String postData) {
		OutputStream os = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.POST);
			if (useProxy)
				connection.setRequestProperty("X-Online-Host", host);
			setRequestHeaders();

			os = connection.openOutputStream();
			System.out.println("outlen = " + postData.length());
			// OutputStream.write(int) keeps the low 8 bits of each char, so the body is sent as
			// one byte per character.
			for (int i = 0; i < postData.length(); i++) {
				os.write(postData.charAt(i));
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These fixed headers present a MIDP 2.0 / CLDC 1.1 handset that accepts WAP and web content,
	 * gzip or deflate, and Chinese.
	 */
	private void setRequestHeaders() {
		try {
			connection.setRequestProperty("user-agent", "NokiaN73-1/4.0850.43.1.1 Series60/3.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
			connection.setRequestProperty("accept", "application/vnd.wap.wmlscriptc, text/vnd.wap.wml, application/vnd.wap.xhtml+xml, application/xhtml+xml, text/html, multipart/mixed, */*, text/x-vcard, text/x-vcalendar, image/gif, image/vnd.wap.wbmp");
			connection.setRequestProperty("accept-encoding", "gzip, deflate");
			connection.setRequestProperty("accept-charset", "ISO-8859-1, US-ASCII, UTF-8; Q=0.8, ISO-10646-UCS-2; Q=0.6");
			connection.setRequestProperty("accept-language", "zh-CN");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Closes the current connection and reports failure to the listener.
	 */
	public final void cancel() {
		try {
			connection.close();
			listener.onData(false , null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

		}
	}
}
