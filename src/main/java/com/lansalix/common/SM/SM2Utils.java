package com.lansalix.common.SM;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 public-key encryption on the sm2p256v1 curve (cipher text C1C2C3). The public key is the
 * encoded curve point (04 || x || y), the private key the 32-byte scalar. encrypt takes the key
 * first, decrypt the cipher text first.
 */
public class SM2Utils {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /** The cipher text as upper-case hex. */
    public static String encrypt(byte[] publicKey, byte[] data) throws Exception {
        ECPublicKeyParameters key = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN);
        SM2Engine engine = new SM2Engine();
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        return Util.byteToHex(engine.processBlock(data, 0, data.length));
    }

    public static byte[] decrypt(byte[] encryptedData, byte[] privateKey) throws Exception {
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
        SM2Engine engine = new SM2Engine();
        engine.init(false, key);
        return engine.processBlock(encryptedData, 0, encryptedData.length);
    }
}
