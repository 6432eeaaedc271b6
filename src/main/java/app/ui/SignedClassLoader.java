/*
 * Serves class-path resources only when their content carries a valid DSA signature.
 * getResourceAsStream reads the resource and a companion signature file through the base loader,
 * then verifies the bytes against a public key built from four fixed parameters. It returns an
 * in-memory stream of the verified bytes, or null. getInstance hands out one lazily created
 * instance whose parent is the loader of this class.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

public class SignedClassLoader extends ClassLoader {
	private static SignedClassLoader instance;

	//DSA public key parameters used to verify resource signatures
	private static final BigInteger dsaP = new BigInteger("178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239"); //$NON-NLS-1$
	private static final BigInteger dsaQ = new BigInteger("864205495604807476120572616017955259175325408501"); //$NON-NLS-1$
	private static final BigInteger dsaG = new BigInteger("174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730"); //$NON-NLS-1$
	private static final BigInteger dsaY = new BigInteger("145048784029974240332018804753291291680018109976985440525694874320980077078101084343039778365020444571029133030458098976775038172388022927874935016790974595870185202759390529833618513910440033770051481937858236814581959723407882678538740073629831572240461654800839596590133330167669369325727952538776775989342"); //$NON-NLS-1$

	public static SignedClassLoader getInstance() {
		if (instance == null) {
			instance = new SignedClassLoader();
		}

		return instance;
	}

	private SignedClassLoader() {
			super(SignedClassLoader.class.getClassLoader());
		}

		
	/**
	 * Calls the base-class lookup directly, since the overridden getResourceAsStream would verify
	 * again and recurse. Returns null for a missing resource; otherwise returns the whole content,
	 * read in 512-byte chunks.
	 */
	private byte[] readResource(final String fileName) throws IOException {
		final InputStream in = super.getResourceAsStream(fileName);
		if (in == null) {
			return null;
		}

		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			final byte[] buf = new byte[512];
			int d;
			while ((d = in.read(buf, 0, buf.length)) >= 0) {
				out.write(buf, 0, d);
			}

			return out.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			out.close();
		}
	}

	 
	public InputStream getResourceAsStream(final String fileName) {
		try {
			final byte[] bytes = readResource(fileName);
			// Example: charts/style.xml is checked against charts/style.itf. A name without a dot
			// makes substring throw, and the catch turns that into null.
			final String itfName = fileName.substring(0, fileName.lastIndexOf('.')) + ".itf"; //$NON-NLS-1$

			final byte[] sig = readResource(itfName);

			if (bytes == null) {
				return null;
			}

			final boolean valid;
			// A missing signature file rejects the resource in the same way as a bad signature.
			if (sig == null) {
				valid = false;
			} else {
				final Signature dsa;
				dsa = Signature.getInstance("DSA"); //$NON-NLS-1$

				// The key is rebuilt from the fixed parameters on each call.
				final DSAPublicKeySpec spec = new DSAPublicKeySpec(dsaY, dsaP, dsaQ, dsaG);
				final KeyFactory kf = KeyFactory.getInstance("DSA"); //$NON-NLS-1$
				final PublicKey publicKey = kf.generatePublic(spec);

				dsa.initVerify(publicKey);
				dsa.update(bytes);
				valid = dsa.verify(sig);
			}

			if (!valid) {
				// Prints a fixed message, stored XOR-encoded and run through ByteXorCodec,
				// followed by the rejected name on standard error.
				System.err.println(new String(ByteXorCodec.xor(("Pkdgi`%qj%sdiladq`%w`vjpwf`%").getBytes())) + fileName); //$NON-NLS-1$
				return null;
			}

			return new ByteArrayInputStream(bytes);
		} catch (Exception e) {
			return null;
		}
	}

}
