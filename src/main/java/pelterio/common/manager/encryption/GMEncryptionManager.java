package pelterio.common.manager.encryption;

import org.jasypt.util.text.BasicTextEncryptor;

public class GMEncryptionManager
{
	/**
	 * Password to use for (de)encryption
	 */
	private static final String PASSWORD = "CHANGE_ME_ENCRYPTION_PASSWORD";
	
	/**
	 * Instance to use for encryption
	 */
	private BasicTextEncryptor textEncryptor = null;
	
	/**
	 * Instance of this singleton
	 */
	private static GMEncryptionManager INSTANCE = null;
	

	/**
	 * The constructor of GMEncryptionManager.
	 */
	public GMEncryptionManager()
	{
		this.textEncryptor = new BasicTextEncryptor();
		this.textEncryptor.setPassword(PASSWORD);
	}


	/**
	 * Get an instance of this singleton
	 * @return An instance of GMEncryptionManager
	 */	
	public static GMEncryptionManager getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new GMEncryptionManager();
		}
		return INSTANCE;
	}


	/**
	 * Encrypt the given text
	 * @param p_Text The text to encrypt
	 * @return The encrypted text
	 */
	public String encrypt(String p_Text)
	{
		return this.textEncryptor.encrypt(p_Text);
	}
	
	/**
	 * Decrypt the given text
	 * @param p_EncryptedText The text to decrypt
	 * @return The decrypted text
	 */
	public String decrypt(String p_EncryptedText)
	{
		return this.textEncryptor.decrypt(p_EncryptedText);
	}
}
