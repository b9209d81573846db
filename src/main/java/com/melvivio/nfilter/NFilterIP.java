/*
 * Wraps an nsafer object to set up a key agreement and then supply random key layouts and
 * encrypted strings. First one of the ECDHProtocol overloads or setServerPublicKey fills
 * sPublickey. Rensponder then generates this side's key pair and derives the shared secret from
 * sPublickey. GetPublicKey reads ecckeypair, so it only works after Rensponder has run. The Gen*,
 * encrypt and seed methods pass through to nsafer, some mapping raw random bytes into ranges.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.util.Log;

import com.melvivio.NSafer;
import com.melvivio.nfilter.util.NFAsyncTask;
import com.melvivio.nfilter.util.NFilterLOG;

public class NFilterIP {

	// ****************************************
	// ECDH 서버용 변수
	// ****************************************
	private byte[][] ecckeypair;
	private NSafer nsafer = null;

	private int timeout = 300000;
	
	private byte[] sPublickey = null;

	private Activity activity = null;

	public NFilterIP(Activity activity){
		
		this.activity = activity;
		
		nsafer = new NSafer();
	}
	
	public void setServerPublicKey(String value){
		sPublickey = nsafer.Base64Decode(value);
	}

	/*
	 * 로컬로 키생성
	 */
	public boolean ECDHProtocol() {

		byte[][] keypair = nsafer.GenerateKeypair();
		// A null public key means generation failed; sPublickey is then left unchanged.
		if(keypair[0] == null){
			return false;
		}

		sPublickey = keypair[0];
		
		return true;
	}
	
	/*
	 * 서버로 키생성 요청
	 * 비동기 작업으로 서버 공개키를 받아 올 때까지 기다린 후 sPublickey에 담는다.
	 */
	public boolean ECDHProtocol(String url) {

		NFAsyncTask nfAsyncTask = new NFAsyncTask();
		
		// The calling thread polls every 100 ms until the task has a key. A null key means "not
		// done yet" and an empty string means failure. Any exception, including an interrupt or a
		// decode error, yields false.
		nfAsyncTask.execute(url);

		try {

			while (nfAsyncTask.getPublicKey() == null) {
				
				if(activity == null){
		        
					Thread.sleep(100);
				}else{
					
					activity.getMainLooper().getThread(); 
					
					Thread.sleep(100);
				}

			}

			if (nfAsyncTask.getPublicKey().equals("")) {

				return false;
			}

			sPublickey = nsafer.Base64Decode(nfAsyncTask.getPublicKey());
			
		} catch (Exception e) {
			NFilterLOG.i("NFilterIP ECDHProtocol exception", e + "");

			return false;
		}

		return true;
	}

	public void Rensponder() {
		
		NFilterLOG.i("Rensponder", "sPublickey ::" + nsafer.Base64Encode(sPublickey));
		
		ecckeypair = nsafer.GenerateKeypair();
		// 서버 공개키로 비밀키 생성
		nsafer.NF_DeriveZ(sPublickey, ecckeypair[1]);
		
	}


	public byte[] GenPermutation(int count) {
		// A fresh key pair and shared secret are derived before every permutation.
		Rensponder();
		return nsafer.GenPermutation(count);
	}

	public byte[] GenPermutationChar(int count) {
		return nsafer.GenPermutationChar(count);
	}

	public byte[] GenPadString(int count, int padding) {
		return nsafer.GenPadString(count, padding);
	}

	public byte[] GenKeyGapString(int count, int keypadding) {
		return nsafer.GenKeyGapString(count, keypadding);
	}

	public void remove() {
		nsafer.DecrSeed(17);
	}

	public String GetPublicKey() {
		return nsafer.Base64Encode(ecckeypair[0]);
	}

	public byte[] GenRandFromSeedtoByteAry(int max) {
		byte[] retval = nsafer.GenRandFromSeed(max);
		for (int k = 0; k < retval.length; k++) {
			// Each byte is mapped to 33..124. For example, 0xC8 gives 200 % 92 = 16, and 16 + 33 =
			// 49.
			int t = (((retval[k] & 0xFF) % 92) + 33);
			retval[k] = (byte) t;
		}
		return retval;
	}

	public int[] GenRandFromSeed(int max) {
		byte[] randbuf = nsafer.GenRandFromSeed(max);
		int[] retval = new int[randbuf.length];
		for (int i = 0; i < randbuf.length; i++) {
			int t = randbuf[i] & 0xFF;

			// Each byte becomes a digit 0..9. For example, 255 % 10 = 5.
			retval[i] = (t % 10);
		}

		return retval;
	}

	public int[] GenRandFromSeed2(int max) {
		byte[] randbuf = nsafer.GenRandFromSeed(max);
		int[] retval = new int[randbuf.length];
		for (int i = 0; i < randbuf.length; i++) {
			int t = randbuf[i] & 0xFF;

			// Each byte becomes a value 0..99. For example, 255 % 100 = 55.
			retval[i] = (t % 100);
		}

		return retval;
	}

	public String encrypt(String data) {

		// getBytes uses the platform default charset, which is UTF-8 on Android.
		return nsafer.Base64Encode(nsafer.encrypt(data.getBytes()));
	}
	public String encrypt(byte[] data) {

		return nsafer.Base64Encode(nsafer.encrypt(data));
	}

	public void setSeed(byte[] seed) {
		nsafer.setSeed(seed);
	}
	
	private void println(String method, String msg) {
		Log.d("############### N-Filter::" + method + " ###############", msg);

	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		
	}
}
