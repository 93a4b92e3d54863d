package com.alrozo.reallife_exp.encryption;

/**
 * Re-creates the key that SecureRandom.getInstance("SHA1PRNG", "Crypto") produced after
 * setSeed(seed), which older app versions used to encrypt images (see
 * AESFileCrypto256CBC.generateKey). The "Crypto" provider is gone on Android N and later, so this
 * is only for decrypting those old files. The output is NOT random: anyone who knows the seed gets
 * the same key.
 *
 * That generator hashed one 64-byte SHA-1 frame per 20 output bytes: the seed, zero bytes, an
 * 8-byte big-endian counter (0 for the first block), the 0x80 padding byte and the bit length of
 * seed plus counter. The counter sits 4 bytes after a seed whose length is a multiple of 4, 8 bytes
 * after any other seed, and at 0 for an empty seed. The SHA-1 state is not reset between blocks:
 * each block starts from the previous block's hash. Only seeds of up to 40 bytes fit in one frame;
 * the app's seed is the 8 bytes of "password".
 */
class InsecureSHA1PRNGKeyDerivator {

    private static final int MAX_SEED_SIZE = 40;
    private static final int DIGEST_SIZE = 20;

    /**
     * Returns the first keySizeInBytes bytes the seeded generator would have produced, the same
     * bytes KeyGenerator took as the AES key.
     */
    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        if (seed.length > MAX_SEED_SIZE) {
            throw new IllegalArgumentException("Seeds longer than " + MAX_SEED_SIZE + " bytes are not supported");
        }
        int counterOffset = seed.length == 0 ? 0 : seed.length + (seed.length % 4 == 0 ? 4 : 8);
        byte[] frame = new byte[64];
        System.arraycopy(seed, 0, frame, 0, seed.length);
        frame[counterOffset + 8] = (byte) 0x80;
        long bitLength = (seed.length + 8) * 8L;
        for (int i = 0; i < 8; i++) {
            frame[56 + i] = (byte) (bitLength >>> (56 - 8 * i));
        }

        int[] state = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
        byte[] key = new byte[keySizeInBytes];
        long counter = 0;
        for (int offset = 0; offset < keySizeInBytes; offset += DIGEST_SIZE, counter++) {
            for (int i = 0; i < 8; i++) {
                frame[counterOffset + i] = (byte) (counter >>> (56 - 8 * i));
            }
            sha1Compress(state, frame);
            for (int i = 0; i < DIGEST_SIZE && offset + i < keySizeInBytes; i++) {
                key[offset + i] = (byte) (state[i / 4] >>> (24 - 8 * (i % 4)));
            }
        }
        return key;
    }

    // The SHA-1 compression function (FIPS 180-4) applied to one 64-byte frame, updating state.
    private static void sha1Compress(int[] state, byte[] frame) {
        int[] w = new int[80];
        for (int i = 0; i < 16; i++) {
            w[i] = ((frame[4 * i] & 0xff) << 24) | ((frame[4 * i + 1] & 0xff) << 16)
                    | ((frame[4 * i + 2] & 0xff) << 8) | (frame[4 * i + 3] & 0xff);
        }
        for (int i = 16; i < 80; i++) {
            w[i] = Integer.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
        }
        int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
        for (int i = 0; i < 80; i++) {
            int f, k;
            if (i < 20) {
                f = (b & c) | (~b & d);
                k = 0x5A827999;
            } else if (i < 40) {
                f = b ^ c ^ d;
                k = 0x6ED9EBA1;
            } else if (i < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8F1BBCDC;
            } else {
                f = b ^ c ^ d;
                k = 0xCA62C1D6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + k + w[i];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
    }
}
