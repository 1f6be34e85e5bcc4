/*
 * Checks that License3j.decode reads licence fields only from an OpenPGP message signed by the key
 * in a given public key ring. The helpers build everything the test needs at run time: a fresh RSA
 * key, that key's armoured public ring in a temp file, and a one-pass signed message wrapping the
 * licence text. The test then tries three cases against the same ring. A message from the ring's
 * key must decode, while one from a different key or one with a single changed byte must make
 * decode throw.
 */
package com.chinamobile.ots.saga.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;

/** The licence file is only believed when the platform's key signed it. */
@RunWith(RobolectricTestRunner.class)
public class License3jTest {

    /**
     * Every call makes a new 2048-bit RSA key wrapped as an OpenPGP general-purpose key, so a
     * second call gives a key the ring does not hold.
     */
    private static PGPKeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
    }

    /**
     * The try-with-resources closes the stream before the path is returned, so decode always sees
     * the complete bytes.
     */
    private static File write(byte[] bytes) throws Exception {
        File file = File.createTempFile("lic", ".bin");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Only the public half goes into the ring. The armoured stream must be closed before the
     * buffer is read, because closing writes the armour trailer.
     */
    private static File publicRing(PGPKeyPair key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ArmoredOutputStream armored = new ArmoredOutputStream(bytes)) {
            new PGPPublicKeyRing(Collections.singletonList(key.getPublicKey())).encode(armored);
        }
        return write(bytes.toByteArray());
    }

    /**
     * Writes the packets in the order a one-pass reader expects: one-pass signature header,
     * literal data packet, then the signature. The content is not compressed, so the licence text
     * appears byte for byte in the output.
     */
    private static byte[] signedLicence(PGPKeyPair key, String text) throws Exception {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        PGPSignatureGenerator signer = new PGPSignatureGenerator(
                new JcaPGPContentSignerBuilder(key.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256)
                        .setProvider(new BouncyCastleProvider()), key.getPublicKey());
        signer.init(PGPSignature.BINARY_DOCUMENT, key.getPrivateKey());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        signer.generateOnePassVersion(false).encode(bytes);
        try (OutputStream literal = new PGPLiteralDataGenerator().open(bytes, PGPLiteralData.BINARY, "lic",
                content.length, new Date())) {
            literal.write(content);
        }
        // The signature hashes only the bytes passed to update, so the content is fed here
        // separately from the literal packet written above.
        signer.update(content);
        signer.generate().encode(bytes);
        return bytes.toByteArray();
    }

    /**
     * Any exception from decode counts as a refusal. If decode returns, fail throws an
     * AssertionError, which is an Error and so escapes the catch of Exception.
     */
    private static void assertRefused(File ring, byte[] licence) throws Exception {
        try {
            new License3j().decode(ring.getPath(), write(licence).getPath());
            fail("licence accepted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void decodesOnlyLicencesSignedByTheRingKey() throws Exception {
        PGPKeyPair platform = newKey();
        String text = "licenseid=L-1\ncapability=010203100510100809\nimei=86000\nexpiretime=2030-01-01 00:00\n";
        File ring = publicRing(platform);

        byte[] licence = signedLicence(platform, text);
        JSONObject fields = new License3j().decode(ring.getPath(), write(licence).getPath());
        assertEquals("L-1", fields.getString("licenseid"));
        assertEquals("010203100510100809", fields.getString("capability"));

        // The message is well formed but signed by a new key that the ring does not hold.
        assertRefused(ring, signedLicence(newKey(), text));
        // ISO-8859-1 maps each byte to one char and back, so the only change is one digit inside
        // the literal payload. Packet lengths stay the same, so only the signature check can
        // reject it.
        String tampered = new String(licence, StandardCharsets.ISO_8859_1).replace("imei=86000", "imei=86001");
        assertRefused(ring, tampered.getBytes(StandardCharsets.ISO_8859_1));
    }
}
