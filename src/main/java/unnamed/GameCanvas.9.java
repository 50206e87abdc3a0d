package unnamed;

import TorraTor.GPMain;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**Splash canvas: decrypts and shows the splash image, then starts the game. */
public final class GameCanvas extends Canvas
		implements Runnable {

	protected int down;
	protected int frame;
	
	private static String[] labels;
	private static byte[] data;
	private int dataPtr = 0;

	// num milliseconds to refresh
	private int delay;
	private long splashDuration;
	private static long elapsed;

	/**The midlet. */
	private static MIDlet midlet;

	/**Becomes 1 or more once the splash has finished */
	private static int stage;

	private static int expectedHash2 = 19526;
	private static int expectedHash6 = 318171201;
	private static long expectedHash7 = 2041371898;

	public GameCanvas(MIDlet midlet, int p, int q, int w, int h, int f) {
		delay = 64;
		splashDuration = 2048L;
		elapsed = 0L;
		this.midlet = midlet;
		loadResources();
		super.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	private Image splash;
	private byte version = 2;
	private final byte[] sb = new byte[256];
	private int x;
	private int y;

	// RC4 key schedule
	private void rc4Init(byte[] key) {
		for(int i = 0; i < 256; i++) {
			sb[i] = (byte)i;
		}
		int j = 0;
		byte temp;
		for (int i = 0 ; i < 256; i++) {
			// Bytes are signed, but & 0xFF keeps j in 0..255, because two's complement sums are
			// correct modulo 256.
			j = (j + sb[i] + key[i % key.length]) & 0xFF;
			temp = sb[i];
			sb[i] = sb[j];
			sb[j] = temp;
		}
		
		x = 0;
		y = 0;
	}
	
	/**Simple string hash used by the label checks */
	private static final int hashString(String str) {
		byte[] a = str.getBytes();
		int out = 147;
		try {
			// Bytes are hashed from last to first and int overflow wraps. An empty string gives
			// 147.
			for (int i = a.length; --i >= 0; ) out = out * 147 ^ a[i];
		} catch (Exception v) {
			return out;
		}
		return out;
	}
	
	public static long getTime() {
		if (stage >= 1) return System.currentTimeMillis();
		else return 0L;
	}
	
	public static InputStream getResourceStream(Class c, String type) {
		if (stage >= 1) {
			if (c != null) return c.getResourceAsStream(type);
			else {
				if (!type.startsWith("/")) {
					type = new StringBuffer().append("/").append(type).toString();
				}
				return "".getClass().getResourceAsStream(type);
			}
		} else return null;
	}

	private String decodeString(String plain) {
		char[] res = new char[plain.length()];
		plain.getChars(0, plain.length(), res, 0);
		int t = (char) 0;
		for (int i = 0; i < res.length; i++) {
			res[i]			 = (char) ((res[i] - (char)1) ^ t++);
		}
		return new String(res);
	}

	// RC4 keystream applied to c bytes
	private void rc4Process(byte[] inbuf, int ibo, byte[] outbuf, int obo, int c) {
		// Local copies are written back at the end, so the next call continues the same keystream.
		int x = this.x;
		int y = this.y;
		for (int i = 0; i < c; i++) {
			x = (x + 1) & 0xFF;
			y = (y + sb[x]) & 0xFF;
			byte tb  = sb[x];
			sb[x] = sb[y];
			sb[y] = tb;
			outbuf[obo + i] = (byte) (inbuf[ibo + i] ^ sb[(sb[x] + sb[y]) & 0xFF]);
		}
		this.x = x;
		this.y = y;
	}

	private int h0, h1, h2, h3, h4;
	private long c;
	private int bufOff;
	private byte[] buf;
	private int[] w;

	private final void sha1Reset() {
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0;
		c = 0;
		bufOff = 0;
		h4 = 0xc3d2e1f0;
		buf = new byte[64];
		w = new int[80];
	}
	
	private static void writeInt(byte[] a, int i, int v) {
		a[i++] = (byte)(v >>> 24);
		a[i++] = (byte)(v >>> 16);
		a[i++] = (byte)(v >>> 8);
		a[i] = (byte)v;
	}
	
	private void sha1Block(final byte[] block, int offset) {
		final int[] w = this.w; // array is 80 long
		for (int i = 0; i < 16; i++, offset += 4)
			w[i] = (block[offset]) << 24 |
					(block[offset + 1] & 0xFF) << 16 |
					(block[offset + 2] & 0xFF) << 8 |
					block[offset + 3] & 0xFF;
		for (int i = 16 ; i < 80; i++) {
			int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
			w[i] = (x << 1) | (x >>> 31);
		}

		int a,b,c,d,e, t;
		a = h0;
		b = h1;
		c = h2;
		d = h3;
		e = h4;
		int i = 0;

		while (i < 20) {
			t = ((a << 5) | (a >>> 27)) +
					((b & c) | ((~b) & d)) +
					e + w[i++] + 0x5A827999;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		while (i < 40) {
			t = ((a << 5) | (a >>> 27)) +
					(b ^ c ^ d) +
					e + w[i++] + 0x6ED9EBA1;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		while (i < 60) {
			t =  ((a << 5) | (a >>> 27)) +
					((b & c) | (b & d) | (c & d)) +
					e + w[i++] - 0x70E44324;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		while (i < 80) {
			t = ((a << 5) | (a >>> 27)) +
					(b ^ c ^ d) + e + w[i++] - 0x359D3E2A;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		// c counts message bits, 512 per 64-byte block.
		this.c += 512;
	}

	private final void sha1Finish(final byte[] out, int outOffset) {
		final byte[] buf = this.buf;
		if (buf != null) {
			int l = this.bufOff;
			final long c = this.c + (l << 3);
			buf[l++] = (byte)(0x80);
			// After the 0x80 byte, if more than 56 bytes are used there is no room for the 8-byte
			// length, so an extra block is padded and processed.
			if (l > 56) {
				while (l < 64) {
					buf[l++] = (byte) 0;
				}
				sha1Block(buf, 0);
				l = 0;
			}
			while (l < 56) {
				buf[l++] = 0;
			}
			writeInt(buf, 56, (int)(c >> 32));
			writeInt(buf, 60, (int)c);
			sha1Block(buf, 0);
			// With buf and w cleared, a second finish only rewrites the same digest. sha1Reset is
			// needed before hashing again.
			this.buf = null;
			this.w = null;
		}
		writeInt(out, outOffset, h0);
		writeInt(out, (outOffset + 4), h1);
		writeInt(out, (outOffset + 8), h2);
		writeInt(out, (outOffset + 12), h3);
		writeInt(out, (outOffset + 16), h4);
	}

	private final byte[] sha1Digest() {
		byte[] out = new byte[20];
		sha1Finish(out, 0);
		return out;
	}

	private final void update(byte[] inbuf, int off, int len) {
		if (bufOff > 0) {
			int l = 64 - bufOff;
			if (len >= l) {
				System.arraycopy(inbuf, off, this.buf, this.bufOff, l);
				sha1Block(this.buf, 0);
				this.bufOff = 0;
				off += l;
				len -= l;
			}
		}
		while (len >= 64) {
			sha1Block(inbuf, off);
			off += 64;
			len -= 64;
		}
		System.arraycopy(inbuf, off, this.buf, this.bufOff, len);
		this.bufOff += len;
	}
	
	public static Displayable getCurrentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : stage < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}
	
	private void advanceStage() {
		stage += 1;
	}
	
	private static final int readInt(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 |
				(b[i+1] & 0xFF) << 16 |
				(b[i+2] & 0xFF) << 8 |
				b[i+3] & 0xFF;
	}
	
	// Checks the version byte, decrypts with RC4 keyed from SHA-1, then verifies the trailing SHA-1
	private byte[] decrypt(byte[] ak, byte[] groupkey) {
		int dl = groupkey.length;
		byte[] plain;
		int hl = 8;
		int bl = dl - hl;
		int fl = 20;
		int ilen = 4;
		int tmp;
		// The minimum length is 36 bytes: an 8-byte header, a 20-byte SHA-1 trailer and two 4-byte
		// ints.
		if (dl < hl + fl + 2*ilen) { throw new IllegalArgumentException();}
		byte[] expected;
		if (groupkey[0] != this.version) { throw new IllegalArgumentException(); }
		sha1Reset();
		// The RC4 key is the SHA-1 of header bytes 1 to 7 followed by ak, so changing any header
		// byte changes the keystream.
		update(groupkey, 1, 7);
		update(ak, 0, ak.length);
		rc4Init(sha1Digest());
		plain = new byte[bl];
		rc4Process(groupkey, hl, plain, 0, bl);
		sha1Reset();
		update(groupkey, 0, hl);
		// The check hash covers the plaintext header plus the decrypted body without its last 20
		// bytes, which hold the expected digest.
		update(plain, 0, plain.length - fl);
		expected = sha1Digest();
		for (int i = 0; i < fl; i++) {
			if (expected[i] != plain[bl - fl + i]) {throw new IllegalArgumentException();}
		}
		tmp = readInt(plain, 0);
		byte[] out = new byte[tmp];
		// The first int gives the output length and the second must be -1. If the first is smaller
		// than the copied length, arraycopy throws and loadData returns null.
		if (readInt(plain, ilen) != -1) { throw new IllegalArgumentException(); }
		
		// This copies bl - 28 bytes. For dl = 100, bl = 92 and 64 bytes are copied.
		System.arraycopy(plain, 2*ilen, out, 0, bl - fl - 2*ilen);
		return out;
	}

	private byte[] loadData() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(decodeString("da2c=32c").getBytes(), 0, key, 0, 8);
			System.arraycopy(decodeString(":abch4eb").getBytes(), 0, key, 8, 8);
			return decrypt(key, data);
		} catch(Exception e) {
			return null;
		}
	}

	private void loadResources() {
		try {
			data = loadData();
			int iof = 0;
			for (int i = 0; i < labels.length; i++) {
				labels[i] = new StringBuffer().append("").append((data[iof] & 0xFF) << 24 |
						(data[iof+1] & 0xFF) << 16 |
						(data[iof+2] & 0xFF) << 8 | data[iof+3] & 0xFF).toString();
				iof += 4;
			}
			// The image bytes start at offset 80 of the decrypted data.
			splash = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (splash == null) midlet.notifyDestroyed();
		} catch (Exception any) {
			data = null;
			// Any failure, including a null result from loadData, ends the midlet.
			midlet.notifyDestroyed();
		}
	}

	//Draw the text effect.
	private static final void DrawEffect(Graphics g, String a, int x, int y) {
		g.setColor(0x00000000);
		// The four 1-pixel offsets in black form an outline under the white text. 20 is TOP |
		// LEFT.
		g.drawString(a, x, y - 1, 20);
		g.drawString(a, x - 1, y, 20);
		g.drawString(a, x + 1, y, 20);
		g.drawString(a, x, y + 1, 20);
		g.setColor(0x00FFFFFF);
		g.drawString(a, x, y, 20);
	}
	
	//Hand control over to the game
	public void startGame() throws Exception {
		((GPMain)midlet).reinitialize();
		((GPMain)midlet).resume();
	}
	
	private void tick() {
	}
	
	public void run() {
		long start = 0L;
		int s;
		while (elapsed < splashDuration) {
			if (isShown()) {
				start = System.currentTimeMillis();
				// tick
				tick();
				repaint();
				serviceRepaints();
				// elapsed advances by delay per shown frame, not by real time. While the canvas is
				// hidden it does not advance.
				s = (int) (System.currentTimeMillis() - start);
				if(s < delay) {
					try {
						Thread.sleep(delay - s);
					} catch(Exception e) {
					}
					elapsed += delay;
				} else {
					elapsed += delay;
				}
			}
		}
		// Once stage is 1 or more, getTime, getResourceStream and getCurrentDisplayable return
		// real values. Exceptions from startGame are discarded.
		advanceStage();
		try {
			startGame();
		}
		catch(Exception e) {
		}
	}

	public void startThread() {
		Thread th = new Thread(this);
		th.start();
	}

	public void paint(Graphics g) {
		
		if (stage < 1) {
			// Only one label is decoded per paint, up to 20, and only while the splash is showing.
			if (dataPtr < 20) {
				labels[dataPtr] = decodeString(labels[dataPtr]);
				dataPtr++;
			}
			g.setColor(0x00000000);
			g.fillRect(0,0,getWidth(), getHeight());
			g.setColor(0x00FFFFFF);
			if (splash != null) {
				g.drawImage(splash, (getWidth()/2), (getHeight()/2), Graphics.HCENTER | Graphics.VCENTER);
			}
			return;
		}
	}
	
	public static boolean isLabel6Modified() {
		// The hash is compared after subtracting elapsed, so the result depends on elapsed, which
		// run leaves at 2048 (32 shown frames of 64 ms).
		if (expectedHash6 != hashString(labels[6]) - elapsed) return true;
		return false;
	}
	public static boolean isLabel7Modified() {
		if (expectedHash7 != hashString(labels[7]) - elapsed) return true;
		return false;
	}
	public static boolean isLabel2Modified() {
		if (expectedHash2 != hashString(labels[2]) - elapsed) return true;
		return false;
	}
}
