/*
 * Supplies a BiometricPrompt CryptoObject that wraps an RSA-OAEP cipher set up to decrypt with a
 * private key held in AndroidKeyStore. The key pair lives under one alias, is created at
 * construction and checked again before each cipher setup, and requires user authentication. As a
 * result, the cipher is usable only after the biometric prompt succeeds. If the key has been
 * permanently invalidated, it is deleted and regenerated. The same Cipher and KeyStore objects are
 * reused on every call.
 */
package app.keystore

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricPrompt
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger

class BiometricCipherProvider constructor(context: Context) : KoinComponent {

    /**
     * Declared before init so the lazy delegate exists when init's error handler reads logger.
     */
    private val loggerProvider: Lazy<Logger> = inject()

    /**
     * Changing how this alias is built would leave the existing key entry unused.
     */
    private val keyAlias = "key_" + context.applicationContext.javaClass.`package`

    /**
     * This transformation must match the key's OAEP padding and SHA-256 digest set below.
     */
    private var cipher: Cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")

    private var keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")

    /**
     * A failure here is only logged; getInitializedCipher tries to create the key again.
     */
    init {
        try {
            createKeyIfMissing()
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    private val logger: Logger
        get() = loggerProvider.value

    private fun deleteKey() {
        try {
            keyStore.deleteEntry(keyAlias)
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    private fun createKeyIfMissing() {
        // AndroidKeyStore must be loaded with null parameters before its entries are read.
        keyStore.load(null)

        if (keyStore.getKey(keyAlias, null) == null) {
            val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")

            // Requiring user authentication makes the private key unusable until the user
            // authenticates, which is why the cipher is handed to BiometricPrompt.
            keyPairGenerator.initialize(
                    KeyGenParameterSpec.Builder(
                            keyAlias,
                            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setUserAuthenticationRequired(true)
                            .build()
            )

            // The pair is stored under the alias, so the returned value is not kept.
            keyPairGenerator.generateKeyPair()
        }
    }

    /**
     * Only KeyPermanentlyInvalidatedException is caught; any other failure, including one in the
     * recovery path, reaches the caller.
     */
    private fun getInitializedCipher(): Cipher {
        try {
            createKeyIfMissing()
            val key = keyStore.getKey(keyAlias, null) as PrivateKey
            // The single shared cipher is reinitialised on each call, so a CryptoObject returned
            // earlier sees this new state.
            cipher.init(Cipher.DECRYPT_MODE, key)
        } catch (e: KeyPermanentlyInvalidatedException) {
            // The key can no longer be used; remove it and create a new one for this cipher
            deleteKey()
            // The new pair cannot decrypt data that was encrypted with the old public key.
            createKeyIfMissing()
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(keyAlias, null) as PrivateKey)
        }
        return cipher
    }

    fun createCryptoObject(): BiometricPrompt.CryptoObject {
        return BiometricPrompt.CryptoObject(getInitializedCipher())
    }
}
