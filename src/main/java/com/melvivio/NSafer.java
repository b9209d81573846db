/*
 * Wraps a native JNI object for key agreement, signing, symmetric encryption and seed-driven
 * generation of permutations, random bytes and pad strings, and keeps the derived key and two
 * seeds as shared state. DeriveKey, NF_DeriveZ or setSeed must run first, because the one-argument
 * encrypt and decrypt and the generators read securekey, seed and hseed. seed is a copy of the key
 * that IncrSeed and DecrSeed change in place, while hseed is a signature of seed under nf_passwd
 * that GenKeyGapString re-signs on every call. Native failures come back as null and are logged
 * with the native status code.
 */
package com.melvivio;

public class NSafer
{
    /**
     * Log thresholds: LOG prints only when a message's level is at least LEVEL, so with the
     * default INFO, DEBUG messages are dropped and ERROR messages print.
     */
    public final int FATAL = 50000;
    public final int ERROR = 40000;
    public final int WARN = 30000;
    public final int INFO = 20000;
    public final int DEBUG = 10000;

    private int LEVEL = INFO;

    private byte securekey[];
    private NSaferJNI nsaferJNI = null;
    /**
     * Copy of the key that IncrSeed and DecrSeed change without touching securekey.
     */
    private byte  seed[] = null;
    /**
     * Signature of seed under nf_passwd; GenKeyGapString replaces it with a signature of itself.
     */
    private byte hseed[] = null;
    /**
     * Fixed key bytes used when signing seed to produce hseed.
     */
    private byte[] nf_passwd = "0123456789abcdef".getBytes();

    public NSafer()
    {
        this.nsaferJNI  = new NSaferJNI();
    }
    public byte[][] GenerateKeypair()
    {
        // Expects a two-element result; a null in either slot is treated as failure and the whole
        // result becomes null.
        byte[][] keypair = nsaferJNI.N_GenerateKeypair(5, 2);
        if( (keypair[0] == null ) || (keypair[1] == null ) ){
            LOG(ERROR, "fail to N_GenerateKeypair - Status code: " + nsaferJNI.N_GetStatusCode());
            return null;
        }
        return keypair;
    }
    public void DeriveKey(byte peerPublicKey[], byte ownPrivateKey[])
    {
        // Replaces any earlier key, even when the native call returns null.
        securekey = nsaferJNI.N_DeriveKey(5, 2, peerPublicKey, ownPrivateKey);
        if(securekey == null)
            LOG(ERROR, "fail to N_DeriveKey - Status code: " + nsaferJNI.N_GetStatusCode());
    }
    public byte[] Sign(byte key[], byte message[])
    {
        byte[] signature = nsaferJNI.N_Sign(7, key, message);
        if(signature == null)
            LOG(ERROR,  "fail to N_Sign - Status code: " + nsaferJNI.N_GetStatusCode());
        return signature;
    }
    public int Verify(byte publickey[], byte message[], byte signature[])
    {
        int ret = nsaferJNI.N_Verify(7, publickey, message, signature);
        // The native result is returned unchanged and is only logged at DEBUG.
        LOG(DEBUG, "Server's publickey authentication result:" + ret);
        return ret;
    }
    public byte[] encrypt(byte key[], byte plain[]){
        return nsaferJNI.N_Encrypt(5, key, plain);
    }
    public byte[] encrypt(byte plain[]){ return encrypt(securekey,plain); }
    public byte[] decrypt(byte key[], byte cipher[]){
        return nsaferJNI.N_Decrypt(5, key, cipher);
    }
    public byte[] decrypt(byte cipher[]){ return decrypt(securekey, cipher); }
    public byte[] getSecureKey(){ return securekey; }
    public byte[] Base64Decode(String base64str){return nsaferJNI.N_Base64Decode(base64str); }
    public String Base64Encode(byte plain[]) {return nsaferJNI.N_Base64Encode(plain); }
    public void FHexDump(byte plain[], String filename, String title) {nsaferJNI.N_FHexDump(plain,filename,title); }
    public void LOG(int lv, String str){if(lv>=LEVEL) System.out.println(str); }
    public void setLogLevel(int lv) { LEVEL = lv; }
    public void NF_DeriveZ(byte[] peerPublicKey, byte[] ownPrivateKey){
        // Both seeds are reset before the new key is derived; seed then becomes a copy of that key
        // and hseed its signature.
        seed = null;
        hseed = null;
        DeriveKey(peerPublicKey, ownPrivateKey);
        seed = securekey.clone();
        hseed = Sign(nf_passwd, seed);
    }
    public byte[] GenPermutation(int size){
        return nsaferJNI.N_GenPermutation(securekey,size);
    }
    public byte[] GenPermutationChar(int size){
        // Re-signs the current seed, so IncrSeed and DecrSeed changes take effect and any chain
        // built by GenKeyGapString is dropped.
        hseed = Sign(nf_passwd, seed);
        return nsaferJNI.N_GenPermutation(hseed,size);
    }
    public byte[] GenRandFromSeed(int len){
        return nsaferJNI.N_GenRandFromSeed(seed, len);
    }
    public byte[] GenPadString(int len, int type) {
        // Bumps seed byte 17 % 7 = 3 before each call, so consecutive pad strings come from
        // different seeds.
        IncrSeed(17);
        return nsaferJNI.N_GenPadString(seed, len, type);
    }
    public byte[] GenKeyGapString(int gaplen, int gapnum){
        // Signs hseed itself rather than seed, so each call advances a chain: hseed, then
        // sign(hseed), then sign(sign(hseed)).
        hseed = nsaferJNI.N_Sign(7, nf_passwd, hseed);
        byte[] ret = nsaferJNI.N_GenKeyGapString(hseed,gaplen,gapnum);
        if(ret == null) LOG(ERROR, "N_GetStatusCode: " + nsaferJNI.N_GetStatusCode());
        return ret;
    }
    public void IncrSeed(int pos) {
        // Only the first seven bytes are reached: pos 17 gives index 3 and pos 7 gives index 0.
        // Bytes wrap, so 127 + 1 becomes -128. A null seed is ignored.
        if(seed != null)
            seed[pos%7]++;
    }
    public void DecrSeed(int pos) {
        if(seed != null)
            seed[pos%7]--;
    }
    public void setSeed(byte[] seed_zkey) {
        // Keeps the caller's array as securekey, while seed is a separate clone, so IncrSeed does
        // not alter the key.
        securekey = seed_zkey;
        seed = securekey.clone();
        hseed = Sign(nf_passwd,seed);
    }
}
