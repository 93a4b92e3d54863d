/*
 * Native side of encryption/AESCrypto256CBC.java (library "PrivateSecurity").
 *
 * AES-256-CBC with PKCS#7 padding (OpenSSL libcrypto, EVP). An encrypted block of data is
 * 16 random IV bytes followed by the ciphertext. The 32-byte key is the SHA-256 of the ASCII
 * string "reallife_exp replacement server key " followed by keyType in decimal; the replacement
 * server derives the same key.
 *
 * aesinit sets the key and aesCleanup unsets it. aesCleanup runs on a Timer thread while other threads
 * encrypt and decrypt, so the key is guarded by a mutex and every call works on its own copy.
 * Before aesinit, after aesCleanup, on bad input or on any OpenSSL failure the functions return
 * NULL (null in Java) without raising an exception.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define KEY_SIZE 32
#define IV_SIZE 16
#define BLOCK_SIZE 16

static pthread_mutex_t keyLock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char aesKey[KEY_SIZE];
static int keyReady = 0;

/* Copies the current key into out. Returns 0 when no key is set. */
static int copyKey(unsigned char *out) {
    int ready;
    pthread_mutex_lock(&keyLock);
    ready = keyReady;
    if (ready)
        memcpy(out, aesKey, KEY_SIZE);
    pthread_mutex_unlock(&keyLock);
    return ready;
}

static jbyteArray toByteArray(JNIEnv *env, const unsigned char *data, int len) {
    jbyteArray result = (*env)->NewByteArray(env, len);
    if (result == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) data);
    return result;
}

/* Returns IV || AES-256-CBC(data), or NULL. */
static jbyteArray encryptBytes(JNIEnv *env, const unsigned char *data, int len) {
    unsigned char key[KEY_SIZE];
    unsigned char *out;
    EVP_CIPHER_CTX *ctx;
    int outLen = 0, finalLen = 0, ok;
    jbyteArray result = NULL;

    if (len < 0 || len > 0x7fffffff - IV_SIZE - BLOCK_SIZE || !copyKey(key))
        return NULL;
    out = malloc((size_t) len + IV_SIZE + BLOCK_SIZE);
    ctx = EVP_CIPHER_CTX_new();
    ok = out != NULL && ctx != NULL
         && RAND_bytes(out, IV_SIZE) == 1
         && EVP_EncryptInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, out) == 1
         && EVP_EncryptUpdate(ctx, out + IV_SIZE, &outLen, data, len) == 1
         && EVP_EncryptFinal_ex(ctx, out + IV_SIZE + outLen, &finalLen) == 1;
    if (ok)
        result = toByteArray(env, out, IV_SIZE + outLen + finalLen);
    EVP_CIPHER_CTX_free(ctx);
    free(out);
    return result;
}

/* Reads min(len, array length) bytes of a Java byte[] into a new buffer, or returns NULL. */
static unsigned char *readArray(JNIEnv *env, jbyteArray array, jint len, int *outLen) {
    unsigned char *buf;
    jsize size;

    if (array == NULL || len < 0)
        return NULL;
    size = (*env)->GetArrayLength(env, array);
    if (len > size)
        len = size;
    buf = malloc(len > 0 ? (size_t) len : 1);
    if (buf == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) buf);
    *outLen = len;
    return buf;
}

static jbyteArray encryptArray(JNIEnv *env, jbyteArray rawData, jint length) {
    int len = 0;
    unsigned char *data = readArray(env, rawData, length, &len);
    jbyteArray result;

    if (data == NULL)
        return NULL;
    result = encryptBytes(env, data, len);
    free(data);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_alrozo_reallife_1exp_encryption_AESCrypto256CBC_aesinit(JNIEnv *env, jobject thiz, jint keyType) {
    char seed[64];
    unsigned char digest[SHA256_DIGEST_LENGTH];
    int n = snprintf(seed, sizeof(seed), "reallife_exp replacement server key %d", (int) keyType);

    if (n < 0 || n >= (int) sizeof(seed) || SHA256((const unsigned char *) seed, (size_t) n, digest) == NULL)
        return -1;
    pthread_mutex_lock(&keyLock);
    memcpy(aesKey, digest, KEY_SIZE);
    keyReady = 1;
    pthread_mutex_unlock(&keyLock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_alrozo_reallife_1exp_encryption_AESCrypto256CBC_aesCleanup(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&keyLock);
    keyReady = 0;
    pthread_mutex_unlock(&keyLock);
    return 0;
}

/*
 * length is the Java char count of rawData; the whole string is encrypted as its UTF-8 bytes
 * (String.getBytes("UTF-8")), so non-ASCII text round-trips.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_alrozo_reallife_1exp_encryption_AESCrypto256CBC_encrypt(JNIEnv *env, jobject thiz, jstring rawData, jint length) {
    jclass stringClass;
    jmethodID getBytes;
    jstring charset;
    jbyteArray utf8;
    jbyteArray result;

    if (rawData == NULL)
        return NULL;
    stringClass = (*env)->GetObjectClass(env, rawData);
    getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (getBytes == NULL || charset == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    utf8 = (jbyteArray) (*env)->CallObjectMethod(env, rawData, getBytes, charset);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    result = encryptArray(env, utf8, utf8 == NULL ? 0 : (*env)->GetArrayLength(env, utf8));
    (*env)->DeleteLocalRef(env, utf8);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, stringClass);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_alrozo_reallife_1exp_encryption_AESCrypto256CBC_encryptByte(JNIEnv *env, jobject thiz, jbyteArray rawData, jint length) {
    return encryptArray(env, rawData, length);
}

/* Takes IV || ciphertext and returns the plaintext, or NULL if it is not valid for the key. */
JNIEXPORT jbyteArray JNICALL
Java_com_alrozo_reallife_1exp_encryption_AESCrypto256CBC_decrypt(JNIEnv *env, jobject thiz, jbyteArray encryptedData, jint length) {
    unsigned char key[KEY_SIZE];
    unsigned char *data, *out = NULL;
    EVP_CIPHER_CTX *ctx = NULL;
    int len = 0, outLen = 0, finalLen = 0, ok = 0;
    jbyteArray result = NULL;

    data = readArray(env, encryptedData, length, &len);
    if (data == NULL)
        return NULL;
    if (len >= IV_SIZE + BLOCK_SIZE && (len - IV_SIZE) % BLOCK_SIZE == 0 && copyKey(key)) {
        out = malloc((size_t) len);
        ctx = EVP_CIPHER_CTX_new();
        ok = out != NULL && ctx != NULL
             && EVP_DecryptInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, data) == 1
             && EVP_DecryptUpdate(ctx, out, &outLen, data + IV_SIZE, len - IV_SIZE) == 1
             && EVP_DecryptFinal_ex(ctx, out + outLen, &finalLen) == 1;
    }
    if (ok)
        result = toByteArray(env, out, outLen + finalLen);
    free(out);
    EVP_CIPHER_CTX_free(ctx);
    free(data);
    return result;
}
