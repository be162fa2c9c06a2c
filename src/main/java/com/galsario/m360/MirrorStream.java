/*
 * Opens a TCP connection to a display receiver on a background thread and performs a two-step
 * handshake before acting as an OutputStream for stream data. The thread sends GET /stream.xml and
 * repeats it once with a digest Authorization header on a 401 if a password is set. It then reads
 * a property list giving the display size, version, refresh rate and overscan, and answers with a
 * POST /stream carrying a binary property list session description. Only after this is the
 * socket's output stored, so writes made earlier are dropped. A write or flush failure, a failed
 * handshake or close calls release, which runs once per connect, tells the listener and stops the
 * keep-alive thread.
 */
package com.galsario.m360;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MirrorStream extends OutputStream implements Runnable {
	private final Logger log = LoggerFactory.getLogger("ST-M360");
	private static final boolean DEBUG = false;
	private MirrorListener listener;
	private Socket socket;
	private Thread thread;
	/**
	 * Stays null until the handshake in run succeeds and is reset to null by release; every write
	 * and flush checks it first.
	 */
	private OutputStream output;
	private String host;
	private int port;
	private String password;
	private String userAgent;
	private String deviceId;
	private String clientName;
	private int width;
	private int height;
	private String version;
	private NtpServerThread keepAlive;
	/**
	 * Guards release so that it runs at most once; connect clears it.
	 */
	private boolean stopped;
	private boolean connected;
	private boolean overscanned;
	private int frameRate;

	/**
	 * The user agent becomes "appName/appVer", and the device ID is later sent with a 0x prefix in
	 * each request header.
	 */
	public MirrorStream(String appName, String appVer, String devId) {
		userAgent = String.format(Locale.US, "%s/%s", appName, appVer);
		deviceId = devId;
		connected = false;
		log.trace("appName:{} appVer:{} devId:{}", appName, appVer, devId);
	}

	/**
	 * Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest becomes 32 characters.
	 */
	private String toHex(byte[] md) {
		StringBuffer hexString = new StringBuffer();
        for (int i=0;i<md.length;i++) {
            hexString.append(String.format(Locale.US, "%02x", md[i]));
        }		
		return hexString.toString();
	}

	/**
	 * Computes a digest response as MD5(hex(MD5(user:realm:pwd)):nonce:hex(MD5(method:uri))), with
	 * no qop or cnonce. The strings are encoded with the platform default charset, and the result
	 * is an empty string if MD5 is unavailable.
	 */
	private String computeDigest(String user, String pwd, String realm, String nonce, String uri, String method) {
		String response = "";
		try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(user.getBytes());
            md.update(":".getBytes());
            md.update(realm.getBytes());
            md.update(":".getBytes());
            md.update(pwd.getBytes());
            byte[] digest1 = md.digest();

            md.reset();
            md.update(method.getBytes());
            md.update(":".getBytes());
            md.update(uri.getBytes());
            byte[] digest2 = md.digest();

            md.reset();
            md.update(toHex(digest1).getBytes());
            md.update(":".getBytes());
            md.update(nonce.getBytes());
            md.update(":".getBytes());
            md.update(toHex(digest2).getBytes());
            byte[] digest = md.digest();

            response = toHex(digest);
        } catch (NoSuchAlgorithmException e) {
        	log.error("Failed to generate authorization response", e);
        }		
		return response;
	}

	// Writes the given bytes to dump.plist on external storage
	private void dumpPlist(byte[] data) {
		// Each call overwrites the same file, and any failure is only printed, not rethrown.
		try {
			String path = Environment.getExternalStorageDirectory() + File.separator + "dump.plist";
			FileOutputStream stream = new FileOutputStream(path);
			stream.write(data);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first eight hex digits of a random UUID are parsed as an unsigned 32-bit value in a
	 * long, so "000000ff" gives 255; it falls back to 0 on failure.
	 */
	private long generateSessionId() {
		long id;
		try {
			UUID uuid = UUID.randomUUID();
			String str = uuid.toString().substring(0, 8);
			id = Long.parseLong(str, 16);
		} catch (Exception e) {
			log.warn("Failed to generate sessionId\n", e);
			id = 0;
		}
		return id;
	}	

	/**
	 * Only the first caller after connect passes the synchronized check; later calls from close,
	 * flush or a write return at once.
	 */
	private void release() {
		synchronized(this) {
			if (stopped) {
				return;
			} else {
				stopped = true;
			}
		}		
		log.trace("");
		if (listener != null) {
			listener.onClosed();
		}
		if (keepAlive != null) {
			keepAlive.stopServer();
			keepAlive = null;
		}
		// Closing the socket's output stream also closes the socket.
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				log.warn("Failed to close socket\n", e);
			}
			output = null;
		}
		connected = false;
	}	
	
	public void setListener(MirrorListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call starts a new handshake thread and clears stopped so that release can run again for
	 * this connection.
	 */
	public void connect(String address, int port, String pwd) {
		log.trace("baseAddr:{} port:{} password:{}", address, port, TextUtils.isEmpty(pwd) ? "" : "******");
		stopped = false;
		host = address;
		this.port = port;
		// Ports 7000 and 47000 are redirected to 7100 and any other port is used as given.
		if (7000 == port || 47000 == port) {
			this.port = 7100;
		}
		password = pwd;
		thread = new Thread(this);
		thread.start();
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}	

	public void setClientName(String name) {
		clientName = name;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	@Override
	public void close() {
		log.trace("");
		// True here means release has not yet run, so close must run it after the thread ends.
		boolean stopped;
		synchronized(this) {
			stopped = !this.stopped;			
		}
		// Closing the socket unblocks a run thread that is waiting on a read, so the join below
		// can return.
		try {
			if (output != null) {
				output.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			log.warn("Failed to close socket\n", e);
		}
		if (thread != null) {
			try {
				thread.interrupt();
				thread.join();
				thread = null;
			} catch (InterruptedException e) {		
				log.warn("Failed to stop mirror thread\n", e);
			}
		}
		if (stopped) {
			release();
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			if (output != null) {
				output.flush();
			}
		} catch (IOException e) {
			log.warn("Failed to flush mirror stream\n", e);
			release();
		}
    }

	/**
	 * Runs the whole handshake on the thread started by connect. IOExceptions end in release;
	 * RuntimeExceptions, which are thrown after an authentication failure or a 404, are only
	 * logged, so those paths do not call release or onClosed.
	 */
	@Override
	public void run() {
		OutputStream output = null;
		log.info("+ addr:{} port:{}", host, port);
		try {
			socket = new Socket();
			SocketAddress sockaddr = new InetSocketAddress(host, port);
			// Both the connect and every later read time out after 15 seconds.
			socket.connect(sockaddr, 15000);
			socket.setSoTimeout(15000);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			socket.setTrafficClass(0x20);
			output = socket.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(output);

			// One 8192-character buffer holds each header line and then the body, which limits
			// both in size.
			char array[] = new char[8192];
			String realm = "";
			String nonce = "";
			String response = null;
			int authAttempts = 0;
			int length = 0;
			int statusCode = 0;
			// At most two requests are sent: one without credentials and one retry carrying the
			// computed digest.
			while (authAttempts < 2) {
				writer.write("GET /stream.xml HTTP/1.1\r\n");
				writer.write(String.format(Locale.US, "User-Agent: %s\r\n", userAgent));
				writer.write(String.format(Locale.US, "X-Apple-Device-ID: 0x%s\r\n", deviceId));
				writer.write(String.format(Locale.US, "X-Apple-Client-Name: %s\r\n", clientName));
				writer.write("X-Apple-ProtocolVersion: 1\r\n");
				if (!TextUtils.isEmpty(response)) {
					writer.write(String.format(Locale.US, "Authorization: Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"\r\n"
							, "AirPlay", realm, nonce, "/stream.xml", response));
				}
				writer.write("rmodel: PC1,1\r\n");
				writer.write("Content-Length: 0\r\n");
				writer.write("\r\n");
				writer.flush();

				InputStreamReader reader = new InputStreamReader(socket.getInputStream());
				int size = 0;
				statusCode = 0;
				// Read lines until the blank line that ends the header
				String line;
				// Reads one character at a time until CR LF, so the line includes its terminator
				// and the blank line that ends the header is exactly "\r\n".
				while (true) {
					while (size < array.length) {
						reader.read(array, size, 1);
						if (size > 0 && array[size-1] == '\r' && array[size] == '\n') {
							break;
						}
						size++;
					}
					if (size >= array.length) {
						throw new IOException("Header line too long");
					}
					// Moves past the LF so that it is part of the copied line.
					size++;
					line = String.copyValueOf(array, 0, size);
					// From a status line such as "HTTP/1.1 401 Unauthorized", token 1 is the code;
					// token 2 holds only the first word of the reason.
					if (line.startsWith("HTTP")) {
						String[] tokens = line.split(" ");
						String statusReason = tokens[2];
						try {
							statusCode = Integer.parseInt(tokens[1].trim());
						} catch (Exception e) {
							log.warn("Failed to parse status code\n", e);
						}
						log.debug("statusCode:{} statusReason:{}", statusCode, statusReason);
					}
					if (line.startsWith("WWW-Authenticate")) {
						if (DEBUG) log.debug("{}", line);
						int index = line.indexOf("Digest");
						if (index != -1) {
							index += "Digest".length();
							String attr = line.substring(index);
							// After "Digest", the text is split on commas, and each part
							// containing realm= or nonce= takes the characters from after the
							// opening quote up to its last quote; ' realm="x", nonce="ab"' gives
							// realm x and nonce ab.
							String[] tokens = attr.split(",");
							for (String token : tokens) {
								int idx = token.indexOf("realm=");
								if (idx != -1) {
									int start = idx + "realm=\"".length();
									int end = token.lastIndexOf('\"');
									realm = token.substring(start, end);
								}
								idx = token.indexOf("nonce=");
								if (idx != -1) {
									int start = idx + "nonce=\"".length();
									int end = token.lastIndexOf('\"');
									nonce = token.substring(start, end);
								}
							}
							log.debug("realm:{} nonce:{}", realm, nonce);
						}
					}
					if (line.startsWith("Content-Length")) {
						String[] fields = line.split(":");
						try {
							length = Integer.parseInt(fields[1].trim());
						} catch (Exception e) {
							log.warn("Failed to parse Content-Length field");
						}
						// The body is read into the same character buffer, so its length must be
						// between 0 and 8192.
						if (length < 0 || length > array.length) {
							throw new IOException("Invalid Content-Length:" + length);
						}
					}
					if (line.equals("\r\n")) {
						break;
					}
					size = 0;
				}
				if (400 <= statusCode && statusCode < 500) {
					if (401 == statusCode) { // need authentication
						// A digest is computed only once. A second 401, or a first one without a
						// password, reports the realm and nonce to the listener and gives up.
						if (!TextUtils.isEmpty(password) && TextUtils.isEmpty(response)) {
							response = computeDigest("AirPlay", password, realm, nonce, "/stream.xml", "GET");
							log.debug("response:{}", response);
						} else {
							if (!TextUtils.isEmpty(response)) {
								log.trace("already have response, still auth failed");
							}
							if (listener != null) {
								listener.onAuthRequired(realm, nonce);
							}							
							try {
								socket.close();
							} catch (IOException e) {
							}
							throw new RuntimeException("Authentication required");
						}
					} else if (404 == statusCode) {
						if (listener != null) {
							listener.onRejected();
						}							
						try {
							socket.close();
						} catch (IOException e) {
						}
						throw new RuntimeException("Rejected by peer");
					} else {
						throw new IOException("Connection rejected status:" + statusCode);
					}
				} else if (200 <= statusCode && statusCode < 300) {
					int ret = 0;
					while (ret < length) {
						int n = reader.read(array, ret, length - ret);
						if (n < 0) {
							throw new IOException("Failed to read content");
						}
						ret += n;
					}
					if (DEBUG) log.debug("ret:{}", ret);
					if (ret <= 0) {
						throw new IOException("Failed to read content");
					}
					break;
				}
				// Statuses outside 2xx and 4xx, including a missing status line, also use up an
				// attempt.
				authAttempts++;
			}
			// A missing or mistyped key fails the whole parse, which is only logged; the fields
			// then keep their earlier values and the handshake goes on.
			ByteArrayInputStream bais = new ByteArrayInputStream(new String(array, 0, length).getBytes("UTF-8"));
			NSDictionary dict;
			try {
				dict = (NSDictionary) PropertyListParser.parse(bais);
				width = ((NSNumber) dict.objectForKey("width")).intValue();
				height = ((NSNumber) dict.objectForKey("height")).intValue();
				version = ((NSString) dict.objectForKey("version")).toString();
				NSNumber number = (NSNumber) dict.objectForKey("refreshRate");
				// refreshRate is treated as a period in seconds, inverted and truncated, so 0.25
				// gives 4; 0 gives 30, and a missing key leaves frameRate unchanged.
				if (number != null) {
					double refreshRate = number.doubleValue();
					if (0 != refreshRate) {
						frameRate = (int) (1 / refreshRate);
					} else {
						frameRate = 30;
					}
				}
				number = (NSNumber) dict.objectForKey("overscanned");
				if (number != null) {
					overscanned = number.boolValue();
				}
			} catch (Exception e) {
				log.error("Failed to parse plist\n", e);
				log.warn("plist:{}", String.valueOf(array, 0, length));
			}
			log.info("width:{} height:{} version:{} frameRate:{} overscanned:{}", width, height, version, frameRate, overscanned);
			// fps info
			NSArray fpsInfo = new NSArray(8);
			fpsInfo.setValue(0, "SubS");
			fpsInfo.setValue(1, "B4En");
			fpsInfo.setValue(2, "EnDp");
			fpsInfo.setValue(3, "IdEn");
			fpsInfo.setValue(4, "IdDp");
			fpsInfo.setValue(5, "EQDp");
			fpsInfo.setValue(6, "QueF");
			fpsInfo.setValue(7, "Sent");
			// timestamp info
			NSArray timestampInfo = new NSArray(7);
			timestampInfo.setValue(0, "SubSu");
			timestampInfo.setValue(1, "BePxT");
			timestampInfo.setValue(2, "AfPxt");
			timestampInfo.setValue(3, "BefEn");
			timestampInfo.setValue(4, "EmEnc");
			timestampInfo.setValue(5, "QueFr");
			timestampInfo.setValue(6, "SndFr");
			// body
			NSDictionary body = new NSDictionary();
			body.put("deviceID", deviceId);
			body.put("latencyMs", 50);
			body.put("sessionID", generateSessionId());
			body.put("version", "150.33");
			body.put("fpsInfo", fpsInfo);
			body.put("timestampInfo", timestampInfo);
			byte[] content = BinaryPropertyListWriter.writeToArray(body);
			// header
			writer.write("POST /stream HTTP/1.1\r\n");
			writer.write(String.format(Locale.US, "User-Agent: %s\r\n", userAgent));
			writer.write(String.format(Locale.US, "X-Apple-Device-ID: 0x%s\r\n", deviceId));
			writer.write(String.format(Locale.US, "X-Apple-Client-Name: %s\r\n", clientName));
			writer.write("X-Apple-ProtocolVersion: 1\r\n");
			writer.write("Content-Type: application/x-apple-binary-plist\r\n");
			writer.write("Content-Length: " + Integer.toString(content.length) + "\r\n");
			writer.write("\r\n");
			writer.flush();
			output.write(content);
			output.flush();

			// Publishing the stream here is what turns on the write methods.
			this.output = output;

			// Created only on a successful handshake and stopped in release.
			keepAlive = new NtpServerThread();
			keepAlive.start();

			if (listener != null) {
				listener.onStreamReady(width, height);
			}
		} catch (IOException e) {
			log.error("Failed to connect device\n", e);
			release();
		} catch (RuntimeException e) {
			log.error("Failed to connect device\n", e);
		}
		log.info("-");
	}
	
	/**
	 * Failures are not thrown; they trigger release, and since output then becomes null, later
	 * writes do nothing.
	 */
	@Override
	public void write(int i) {
		try {
			if (output != null) {
				output.write(i);
			}
		} catch (IOException e) {
			log.warn("Failed to write mirror stream\n", e);
			release();
		}
    }

	@Override
	public void write(byte[] buf) throws IOException {
		try {
			if (output != null) {
				output.write(buf);
			}
		} catch (IOException e) {
			log.warn("Failed to write mirror stream\n", e);
			release();
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		try {
			if (output != null) {
				output.write(buf, off, len);
			}
		} catch (IOException e) {
			log.warn("Failed to write mirror stream\n", e);
			release();
		}
	}

	/**
	 * onAuthRequired, onRejected and onStreamReady are called on the handshake thread; onClosed is
	 * called from whichever thread runs release first.
	 */
	public interface MirrorListener {
		public void onAuthRequired(String realm, String nonce);
		public void onRejected();
		public void onStreamReady(int width, int height);
		public void onClosed();
	}
}
