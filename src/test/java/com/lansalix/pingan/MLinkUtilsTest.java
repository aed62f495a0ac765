/*
 * Round-trips the MLinkUtils AES and SM2 text ciphers and reads a command plist through
 * ResourceManager.readXML into a flat string map. The SM2 half makes a fresh key pair on the
 * sm2p256v1 curve with Bouncy Castle and passes both keys as hex strings, which pins the key
 * encodings the cipher must accept.
 */
package com.lansalix.pingan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lansalix.common.SM.Util;
import com.lansalix.pingan.mdm.logic.manager.ResourceManager;
import com.lansalix.pingan.mdm.logic.manager.implXmlHandler.XmlBaseHandler;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.HashMap;

/** The MDM client's ciphers (AES text, SM2 with hex keys) and the command plist it receives. */
@RunWith(RobolectricTestRunner.class)
public class MLinkUtilsTest {

    @Test
    public void aesAndSm2RoundTrip() throws Exception {
        // Mixed ASCII and Chinese text checks that multi-byte characters survive the encode and
        // decode.
        String text = "secret 机密";
        assertEquals(text, MLinkUtils.AESDecode(MLinkUtils.AESEncode(text)));
        // Empty input comes back as an empty string rather than failing.
        assertEquals("", MLinkUtils.AESEncode(""));
        // Input that is valid Base64 but not a ciphertext yields null, not an exception.
        assertNull(MLinkUtils.AESDecode("bm90IGNpcGhlcg=="));

        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH()), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // getEncoded(false) gives the uncompressed point: a 0x04 byte then X and Y, 65 bytes, so
        // 130 hex characters.
        String pub = Util.byteToHex(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
        // Pads the private scalar to 64 hex digits (32 bytes); a D with leading zero bytes would
        // otherwise print shorter, for example 62 digits for a value below 2^248.
        String priv = String.format("%064x", ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        String cipher = MLinkUtils.SM2encrypt("hello mdm", pub);
        assertEquals("hello mdm", MLinkUtils.SM2decrypt(cipher, priv));
    }

    @Test
    public void commandPlistIsRead() throws Exception {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>CommandUUID</key><string>c-1</string>"
                + "<key>RequestType</key><string>DeviceLock</string>"
                + "<key>Force</key><true/></dict></plist>";
        // The handler flattens the dict's key and value pairs; the test expects a boolean element
        // such as true to come back as the string "true".
        HashMap<String, String> map = ResourceManager.readXML(
                new ByteArrayInputStream(plist.getBytes("UTF-8")), new XmlBaseHandler());
        assertEquals("c-1", map.get("CommandUUID"));
        assertEquals("DeviceLock", map.get("RequestType"));
        assertEquals("true", map.get("Force"));
    }
}
