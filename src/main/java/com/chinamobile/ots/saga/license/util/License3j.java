/*
 * Verifies a signed PGP license and turns its payload into JSON. The public key ring is loaded
 * first. The license stream is then read in order: optional compression, a one-pass signature
 * header, the literal content, and the trailing signature. The content bytes feed the signature
 * before it is checked, and only after verification succeeds are they parsed as properties and
 * copied into a JSONObject of string values. Any mismatch in structure, key or signature ends in a
 * PGPException, and I/O errors propagate as exceptions.
 */
package com.chinamobile.ots.saga.license.util;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 解密license文件：文件是用CTP私钥签名的PGP消息（可为ASCII armor、可压缩），内容为properties格式的license字段。
 * 用公钥环验证签名，签名不符、找不到签名公钥或文件格式不对时抛出异常。
 */
public class License3j {

	/**
	 * @param publicKeyRingPath 公钥环文件（ctp_pubring.asc）
	 * @param licensePath license文件（lic_ctp.out）
	 * @return license字段：licenseid、toolsversion、capability、distributetime、expiretime、imei、imsi、phoneno
	 */
	public JSONObject decode(String publicKeyRingPath, String licensePath) throws Exception {
		PGPPublicKeyRingCollection keyRings;
		InputStream keyIn = new FileInputStream(publicKeyRingPath);
		try {
			// getDecoderStream accepts both ASCII-armored and binary key rings. The file stream is
			// closed as soon as the collection is built.
			keyRings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyIn), new JcaKeyFingerprintCalculator());
		} finally {
			keyIn.close();
		}

		InputStream licIn = new FileInputStream(licensePath);
		byte[] content;
		try {
			JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(licIn));
			Object object = factory.nextObject();
			// A compressed message holds the real packets inside, so a new factory reads from its
			// decompressed stream and parsing continues there.
			if (object instanceof PGPCompressedData) {
				factory = new JcaPGPObjectFactory(((PGPCompressedData) object).getDataStream());
				object = factory.nextObject();
			}
			if (!(object instanceof PGPOnePassSignatureList)) {
				throw new PGPException("license is not a signed message");
			}
			// Only the first one-pass signature is used; its key id selects the public key from
			// the ring.
			PGPOnePassSignature onePassSignature = ((PGPOnePassSignatureList) object).get(0);
			PGPPublicKey key = keyRings.getPublicKey(onePassSignature.getKeyID());
			if (key == null) {
				throw new PGPException("license is signed by an unknown key");
			}
			// init must run before update so the verifier is ready when the content is hashed.
			onePassSignature.init(new JcaPGPContentVerifierBuilderProvider().setProvider(new BouncyCastleProvider()), key);

			object = factory.nextObject();
			if (!(object instanceof PGPLiteralData)) {
				throw new PGPException("license has no content");
			}
			InputStream dataIn = ((PGPLiteralData) object).getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = dataIn.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			content = out.toByteArray();
			// The whole content is hashed once after reading. The trailing signature packet must
			// follow the literal data for verify to succeed.
			onePassSignature.update(content);

			object = factory.nextObject();
			if (!(object instanceof PGPSignatureList) || !onePassSignature.verify(((PGPSignatureList) object).get(0))) {
				throw new PGPException("license signature does not verify");
			}
		} finally {
			licIn.close();
		}

		Properties properties = new Properties();
		// Properties.load from a byte stream decodes ISO 8859-1. Every key becomes a JSON string
		// field, and a duplicate key keeps its last value.
		properties.load(new ByteArrayInputStream(content));
		JSONObject json = new JSONObject();
		for (String name : properties.stringPropertyNames()) {
			json.put(name, properties.getProperty(name));
		}
		return json;
	}
}
