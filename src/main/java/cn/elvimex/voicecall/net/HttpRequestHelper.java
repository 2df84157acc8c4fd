/*
 * Performs a blocking HTTP GET or POST with retries and builds a fresh HttpClient for every
 * attempt. For a POST the body is chosen in this order: a raw byte body longer than 20 bytes, then
 * a multipart form when files are present, then encoded params. A 200 reply is read fully as bytes
 * and gunzipped if the server says so. It is then either unpacked by VoiceLogClient.parseResponse
 * or decoded as text using the charset from Content-Type. One multipart boundary is built when the
 * class loads and is shared by all requests.
 */
package cn.elvimex.voicecall.net;

import android.text.TextUtils;

import cn.elvimex.voicecall.common.NetException;
import cn.elvimex.voicecall.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络请求类
 */
final class HttpRequestHelper {

	/**
	 * Shared by writeParams, the file parts and the closing marker: the prefix opens each part and
	 * the suffix closes the whole body.
	 */
	private final static String boundary;
	private final static String boundaryPrefix;
	private final static String boundarySuffix;

	static {
		// Builds 11 characters from the clock, one for each i from 1 to 11. If num % 3 is 1 the
		// character is 'A'-'Z' (num % 26 + 65), and if it is 2 the character is 'a'-'z'. For
		// example, num % 26 == 2 gives 'C' or 'c'. When the remainder is 0 the cast binds before %
		// 9, so an int from 0 to 8 is appended as a decimal digit.
		StringBuffer buffer = new StringBuffer();
		for (int i = 1; i < 12; i++) {
			long num = System.currentTimeMillis() + i;
			if (num % 3 == 0) {
				buffer.append((char) num % 9);
			} else if (num % 3 == 1) {
				buffer.append((char) (num % 26 + 65));
			} else {
				buffer.append((char) (num % 26 + 97));
			}
		}
		boundary = buffer.toString();
		boundaryPrefix = "--" + boundary;
		boundarySuffix = "--" + boundary + "--";
	}

	public static String request(String url, String method, NetRequest netRequest) throws NetException {
		String result = "";
		HttpClient httpClient = null;
		HttpUriRequest httpRequest = null;
		int connectTimeout = netRequest.getConnectTimeout();
		int readTimeout = netRequest.getReadTimeout();
		// retryCount caps the total number of attempts, not the extra ones: with the default of 3,
		// the third failure throws.
		int retryCount = netRequest.getRetryCount();
		int executedCount = 0;
		while (true) {
			try {
				// Each attempt gets a new client and connection manager, and that manager is shut
				// down either after a 200 reply or in the catch block.
				httpClient = createHttpClient(netRequest);
				HttpParams httpParams = httpClient.getParams();
				// The proxy is read again on every attempt, so a proxy change between retries
				// takes effect.
				HttpHost proxy = NetStateManager.getProxy();
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				if (method.equalsIgnoreCase("GET")) {
					// 每次重试都从原地址拼参数
					String getUrl = url;
					// Adds '?' only when the url lacks one, then appends the URL-encoded params.
					if (netRequest != null && netRequest.params != null && !netRequest.params.isEmpty()) {
						if (!getUrl.contains("?"))
							getUrl += "?";
						getUrl += ParamEncoder.encodeUrl(netRequest.params);
					}
					httpRequest = new HttpGet(getUrl);
				} else if (method.equalsIgnoreCase("POST")) {
					HttpPost httpPost = new HttpPost(url);
					httpRequest = httpPost;
					HttpEntity entity;
					// A body longer than 20 bytes is sent as-is and wins over files and params.
					// Shorter or null bodies fall through to the branches below.
					if (netRequest != null && netRequest.body != null && netRequest.body.length > 20) {
						entity = new ByteArrayEntity(netRequest.body);
					} else if (netRequest != null && netRequest.files != null && !netRequest.files.isEmpty()) {

						// The multipart body is built in memory: every param as a form field
						// first, then each usable file, then the closing boundary, which is added
						// only if a file was written.
						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						writeParams(byteStream, netRequest.params);

						String contentType = null;
						if (netRequest.params != null && netRequest.params.get("content-type") != null) {
							contentType = String.valueOf(netRequest.params.get("content-type"));
						}

						boolean hasFile = false;
						Iterator<Map.Entry<String, File>> fileIterator = netRequest.files.entrySet().iterator();
						while (fileIterator.hasNext()) {
							Map.Entry<String, File> entry = fileIterator.next();
							String name = entry.getKey();
							File value = entry.getValue();
							// Entries with an empty name or a file that doesn't exist are skipped
							// silently. Each part uses the field name file1 and takes the map key
							// as its filename.
							if (!TextUtils.isEmpty(name) && value.exists()) {
								StringBuilder temp = new StringBuilder(10);
								temp.append(boundaryPrefix).append("\r\n");
								temp.append("content-disposition: form-data; name=\"file1\";filename=\"").append(name)
										.append("\"\r\n\r\n");
								byte[] res = temp.toString().getBytes();
								try {
									byteStream.write(res);
								} catch (IOException e) {
									throw NetException.fromIo(e);
								}

								writeFile(byteStream, value);
								hasFile = true;
							}
						}

						// When no file was written, the body holds only param parts. Content-Type
						// then comes from the 'content-type' param, or defaults to
						// form-urlencoded. That key is removed from params only after writeParams
						// has already put it into the body.
						if (!hasFile) {
							if (contentType != null) {
								if (netRequest.params != null) {
									netRequest.params.remove("content-type");
								}
								httpPost.setHeader("Content-Type", contentType);
							} else {
								httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
							}
						} else {
							httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
							// 结束分隔符在所有文件之后
							byte[] suffix = (boundarySuffix + "\r\n").getBytes();
							byteStream.write(suffix, 0, suffix.length);
						}
						byte[] data = byteStream.toByteArray();
						entity = new ByteArrayEntity(data);
					} else {
						// Otherwise the params are encoded in the request's encode mode and sent
						// as UTF-8 bytes.
						String data = "";
						if (netRequest != null) {
							data = ParamEncoder.encodeParams(netRequest,netRequest.params);
						}
						entity = new ByteArrayEntity(data.getBytes("UTF-8"));
					}
					httpPost.setEntity(entity);
				}

				HttpResponse response = httpClient.execute(httpRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// The reply is treated as a binary packet only when a body over 20 bytes was
					// sent and the response mode is 1. NetRequest defaults the mode to 1, and
					// NetDispatcher.sendRequest resets it to 0, so those replies are read as text
					// instead.
					if (netRequest != null && netRequest.body != null && netRequest.body.length > 20 && netRequest.getResponseMode() == 1) {
						byte[] data = readResponseBytes(response);
						result = VoiceLogClient.getInstance().parseResponse(data);
					} else {
						// 以字节流读取服务器端返回的内容
						String charEncode = "UTF-8";
						Header contentType = response.getFirstHeader("Content-Type");
						if (contentType != null) {
							String content = contentType.toString();
							// The charset is everything after 'charset=' in the header's string
							// form. For example, 'Content-Type: text/html; charset=GBK' yields
							// 'GBK'. Without that marker the charset stays UTF-8.
							int index = content.indexOf("charset=");
							if (index >= 0) {
								charEncode = content.substring(index + 8);
							}
						}
						result = new String(readResponseBytes(response), charEncode);
					}
					
					AppLog.info("http.openUrl", "result: " + result);
					
					// Releases this attempt's connections before leaving the retry loop with the
					// result set.
					httpClient.getConnectionManager().shutdown();
					break;
				} else {
					throw NetException.fromStatus(statusCode);
				}
			} catch (Exception e) {
				// Every failure counts as one attempt and shuts its client down. The three
				// branches differ only in the NetException factory that wraps the final error.
				// Between attempts the thread sleeps for 1000 ms, and an interrupt during that
				// sleep is ignored.
				executedCount++;
				httpClient.getConnectionManager().shutdown();
				if (e instanceof HttpException) {
					if (executedCount >= retryCount) {
						e.printStackTrace();
						throw NetException.fromException(e);
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
					}
				} else if (e instanceof IOException) {
					if (executedCount >= retryCount) {
						e.printStackTrace();
						throw NetException.fromNetwork(e);
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
					}
				} else {

					if (executedCount >= retryCount) {
						e.printStackTrace();
						throw NetException.fromMessage(e.getMessage());
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
					}
				}

				if (executedCount < retryCount)
					continue;
				else
					break;
			}
		}
		return result;
	}

	/**
	 * Builds a client using HTTP/1.1 and UTF-8, plain sockets for http on port 80, and
	 * TlsSocketFactory with strict hostname checking for https on port 443. It applies the
	 * request's connect timeout (5000 ms by default) and read timeout (10000 ms by default). TLS
	 * sockets come from TlsSocketFactory's own context, which trusts through DefaultTrustManager.
	 * If any step throws, a plain DefaultHttpClient is returned with library defaults, so the
	 * request's timeouts are not applied.
	 */
	private static HttpClient createHttpClient(NetRequest netRequest) {
		HttpClient httpClient;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory socketFactory = new TlsSocketFactory(trustStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			// 接入http和https协议
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", socketFactory, 443));
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
			HttpConnectionParams.setConnectionTimeout(params, netRequest.getConnectTimeout());
			// 设置socket超时时间
			HttpConnectionParams.setSoTimeout(params, netRequest.getReadTimeout());
			httpClient = new DefaultHttpClient(connectionManager, params);
		} catch (Exception e) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * Copies the file into the in-memory buffer in 50 KB chunks and ends the part with CRLF. A
	 * null file adds nothing.
	 */
	private static void writeFile(ByteArrayOutputStream byteStream, File value) throws NetException {
		if (value == null)
			return;
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(value);
			byte[] buff = new byte[50 * 1024];
			int read = 0;
			while ((read = stream.read(buff)) != -1) {
				byteStream.write(buff, 0, read);
			}
			byteStream.write("\r\n".getBytes());
		} catch (IOException e) {
			throw NetException.fromIo(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					throw NetException.fromIo(e);
				}
			}
		}
	}

	/**
	 * Writes each param as its own form-data part with the value from String.valueOf, so a null
	 * value becomes the text 'null'. A write failure is reported with a fixed message.
	 */
	private static void writeParams(ByteArrayOutputStream byteStream, HashMap params) throws NetException {
		if (params == null) {
			return;
		}
		Set<String> keys = params.keySet();
		for (String item : keys) {
			String value = String.valueOf(params.get(item));
			StringBuilder temp = new StringBuilder();
			temp.append(boundaryPrefix).append("\r\n");
			temp.append("content-disposition: form-data; name=\"").append(item).append("\"\r\n\r\n");
			temp.append(value).append("\r\n");
			byte[] res = temp.toString().getBytes();
			try {
				byteStream.write(res);
			} catch (IOException e) {
				throw NetException.fromIo(new Exception("write to net failed!!!"));
			}
		}
	}

	/**
	 * Reads the whole entity into memory in 512-byte steps, wrapping the stream in GZIPInputStream
	 * when Content-Encoding contains 'gzip'. An IllegalStateException from getContent gives a null
	 * result: parseResponse turns null into '1000', and new String(null, ...) throws, which leads
	 * to a retry.
	 */
	private static byte[] readResponseBytes(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		byte[] respBytes = null;

		try {
			InputStream is = entity.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Header encoding = response.getFirstHeader("Content-Encoding");
			if (encoding != null && encoding.getValue().toLowerCase().indexOf("gzip") >= 0) {
				is = new GZIPInputStream(is);
			}
			byte[] buff = new byte[512];
			int read;
			while ((read = is.read(buff)) != -1) {
				baos.write(buff, 0, read);
			}
			respBytes = baos.toByteArray();
		} catch (IllegalStateException e) {
		}

		return respBytes;
	}

}
