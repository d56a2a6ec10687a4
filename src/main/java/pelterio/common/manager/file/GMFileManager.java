package pelterio.common.manager.file;

import pelterio.common.exception.GMCommonException;
import pelterio.common.manager.log.GMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GMFileManager
{
	/**
	 * Instance of this singleton
	 */
	private static GMFileManager INSTANCE = null;

	
	/**
	 * The translation path.
	 */
	public final static String TRANSLATION_PATH = "pelterio.core.tool.file.file";
	
	
	/**
	 * The constructor of GMFileManager.
	 */
	public GMFileManager()
	{
		
	}


	/**
	 * The instance of this manager
	 * @return the instance of GMFileManager
	 */
	public static GMFileManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new GMFileManager();
		}
		return INSTANCE;
	}


	/**
	 * The logger.
	 */
	private final GMLogger logger = GMLogger.getInstance();


	/**
	 * To get the file extension of a given file (lower case)
	 * @param p_File The file
	 * @return The lower case extension without .
	 */
	public String getFileExtension(final File p_File)
	{
		return this.getFileExtension(p_File.getName());
	}
	
	
	/**
	 * To get the file extension of a given file name (lower case)
	 * @param p_FileName The file name
	 * @return The lower case extension without .
	 */
	public String getFileExtension(final String p_FileName)
	{
		String ext = null;
		final int dotposition = p_FileName.lastIndexOf(".");
		if (dotposition != -1)
		{
			ext = p_FileName.substring(dotposition + 1, p_FileName.length()).trim().toLowerCase();
		}
		
		return ext;
	}
	
	
	/**
	 * Get the file name of a file without it's extension (if the file is a point file, we don't remove the extension)
	 * @param p_File The file
	 * @return The file name without the extension
	 */
	public String getFileNameWithoutExtension(final File p_File)
	{
		String fileNameWithoutExt = null;
		if (p_File != null)
		{
			final String fileNameWithExt = p_File.getName();
			fileNameWithoutExt = this.getFileNameWithoutExtension(fileNameWithExt).trim();
		}
		return fileNameWithoutExt;
	}
	
	
	/**
	 * Get the file name of a file name without it's extension (if the file is a point file, we don't remove the extension)
	 * @param p_FileNameWithExtension The file name with it's extension
	 * @return The file name without the extension
	 */
	public String getFileNameWithoutExtension(final String p_FileNameWithExtension)
	{
		String fileNameWithoutExt = null;
		
		if (p_FileNameWithExtension != null)
		{
			int index = p_FileNameWithExtension.lastIndexOf(".");
			if (index > 0)
			{
				fileNameWithoutExt = p_FileNameWithExtension.substring(0, index).trim();
			}
			else
			{
				fileNameWithoutExt = p_FileNameWithExtension.trim();
			}	
		}
		
		return fileNameWithoutExt;
	}
	
	
	/**
	 * Replace the file extension (.txt, ...) of the given file
	 * @param p_File The file to handle
	 * @param p_NewExtension The new extension (.txt, ...)
	 * @return The file with it's new extension
	 */	
	public File replaceFileExtension(final File p_File, final String p_NewExtension)
	{
		File newFile = null;
		final String completePath = p_File.getAbsolutePath();
		final int dotposition = completePath.lastIndexOf(".");
		// A dot in a folder name is no extension of the file
		if (dotposition > completePath.lastIndexOf(File.separator))
		{
			final String pathWithoutExtension = completePath.substring(0, dotposition);
			newFile = new File(pathWithoutExtension + p_NewExtension);
		}
			
		return newFile;
	}	
	
	
	/**
	 * Check if the file have a given extension
	 * @param p_File The file to get extension
	 * @param p_Extension The extension to check (without the .)
	 * @return true if the file have the same extension
	 */
	public boolean hasExtension(final File p_File, final String p_Extension)
	{
		return this.hasExtension(p_File.getName(), p_Extension);
	}
	
	
	/**
	 * Check if the file name have a given extension
	 * @param p_FileNameWithExtension The file name with it's extension
	 * @param p_Extension The extension to check (without the .)
	 * @return true if the file have the same extension
	 */
	public boolean hasExtension(final String p_FileNameWithExtension, final String p_Extension)
	{
		boolean hasExtension = false;
		
		final String ext = this.getFileExtension(p_FileNameWithExtension);
		if (ext != null)
		{
			if (ext.toLowerCase(Locale.getDefault()).compareTo(p_Extension.toLowerCase(Locale.getDefault())) == 0)
			{
				hasExtension = true;
			}
		}
		
		return hasExtension;
	}
	
	
	/**
	 * If the file is in a folder where we can't write
	 * @param p_File The file to test
	 * @return true if the file is in a folder where we can't write
	 */
	public boolean isInReadOnlyFolder(final File p_File)
	{
		if (p_File != null)
		{
			if (p_File.getParentFile() != null)
			{
				return !p_File.getParentFile().canWrite();
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}

	
	/**
	 * To get all files in a folder with a specified extension
	 * @param p_Folder The folder to search in
	 * @param p_Extension The extension of the file (without the .)
	 * @return The list of retrieved files
	 */	
	public List<File> getAllFiles(final File p_Folder, final String p_Extension)
	{
		final List<String> listExtension = new ArrayList<String>();
		listExtension.add(p_Extension);
		return this.getAllFiles(p_Folder, listExtension);
	}
	
	
	/**
	 * To get all files in a folder with a list of specified extension
	 * @param p_Folder The folder to search in
	 * @param p_ListExtension The list of extension (without the .)
	 * @return The list of retrieved files
	 */	
	public List<File> getAllFiles(final File p_Folder, final List<String> p_ListExtension)
	{
		final List<File> files = new ArrayList<File>();
		final File[] listfile = p_Folder.listFiles();
		
		if (listfile != null)
		{
			for (final File file : listfile)
			{
				final String filename = file.getName();
				for (final String extension : p_ListExtension)
				{
					if (filename.toLowerCase().endsWith(("." + extension).toLowerCase()))
					{
						files.add(file);
						break;
					}
				}
			}
		}
		return files;
	}
	
	
	/**
	 * To get all files (and sub files) in a folder with a specified extension
	 * @param p_Folder The folder to search in
	 * @param p_Extension The extension of the file (without the .)
	 * @return The list of retrieved files
	 */	
	public List<File> getAllFilesAndSubFiles(final File p_Folder, final String p_Extension)
	{
		final List<String> listExtension = new ArrayList<String>();
		listExtension.add(p_Extension);
		return this.getAllFilesAndSubFiles(p_Folder, listExtension);
	}	

	
	/**
	 * To get all files (and sub files) in a folder with a list of specified extension 
	 * @param p_Folder The folder to search in
	 * @param p_ListExtension The list of extension (without the .)
	 * @return The list of retrieved files
	 */	
	public List<File> getAllFilesAndSubFiles(final File p_Folder, final List<String> p_ListExtension)
	{
		final List<File> files = new ArrayList<File>();
		
		final File[] listfile = p_Folder.listFiles();
		if (listfile != null)
		{
			for (final File file : listfile)
			{
				if (!file.isDirectory())
				{
					boolean ok = false;
					final String filename = file.getName();

					for (final String extension : p_ListExtension)
					{
						if (filename.toLowerCase().endsWith(("." + extension).toLowerCase()))
						{
							ok = true;
						}
						
						if (ok)
						{
							files.add(file);
							break;
						}
					}
				}
				else
				{
					final List<File> subfiles = this.getAllFilesAndSubFiles(file, p_ListExtension);
					files.addAll(subfiles);
				}
			}
		}
		return files;
	}
	

	/**
	 * Delete the given file or folder
	 * @param p_File The file or folder to delete
	 * @return true if the file or folder has been deleted
	 */
	public boolean deleteFileOrFolder(final File p_File)
	{
		if (p_File.isDirectory())
		{
			// If the folder is not empty, we try to delete all its files before trying to delete it
			// It allow to cancelled the deletion if the deletion of a file has not worked
			final File[] files = p_File.listFiles();
			if (files != null)
			{
				for(final File file : files)
				{
					if(!this.deleteFileOrFolder(file))
					{
						break;
					}
				}
			}
			
			// Finally we can try to delete the folder ...
			return p_File.delete();
		}
		else
		{
			// The file... just tried to delete it !
			return p_File.delete();
		}
	}
	

	/**
	 * Delete all files and sub folders in a folder, the folder itself is kept.
	 * @param p_File The folder to delete files from
	 * @return true if all files and sub folders have been deleted
	 */
	public boolean deleteFilesInFolder(final File p_File)
	{
		Boolean allFileDeleted = Boolean.TRUE;
		final File[] files = p_File.listFiles();
		if (files != null)
		{
			for(final File file : files)
			{
				final boolean deleted = file.isFile() ? file.delete() : this.deleteFolder(file);
				allFileDeleted = allFileDeleted && deleted;
			}
		}
		return allFileDeleted;
	}

	
	/**
	 * A method to delete a folder even if it's not empty.
	 * @param p_File The folder to delete
	 * @return true if the file or folder has been deleted
	 */
	public boolean deleteFolder(final File p_File)
	{
		final File[] files = p_File.listFiles();
		if (files != null)
		{
			for(final File file : files)
			{
				if(file.isFile())
				{
					if(!file.delete())
					{
						return false;
					}
				}
				else
				{
					if(!this.deleteFolder(file))
					{
						return false;
					}
				}
			}
		}
		return p_File.delete();
	}

	
	/**
	 * Purge empty folders
	 * @param p_Folder The folder to delete in
	 * @param p_KeepRoot Should we keep the root folder ?
	 * @return true if there is no error to delete all empty folder and subforlders
	 */
	public boolean deleteEmptyFolders(final File p_Folder, final boolean p_KeepRoot)
	{
		final List<File> emptyFolders = new ArrayList<File>();
		this.findEmptyFolders(p_Folder, emptyFolders);
		
		Boolean noError = Boolean.TRUE;
		for (final File folder : emptyFolders)
		{
			if (p_KeepRoot == false)
			{
				noError = folder.delete();
			}
			else
			{
				if (folder.getAbsolutePath().compareTo(p_Folder.getAbsolutePath()) != 0) // We don't delete root
				{
					noError = folder.delete();
				}
			}
			
			if (noError == false)
			{
				this.logger.warn("Could not delete folder " + folder);
				break;
			}
		}
		
		return noError;
	}

	
	/**
	 * The recursive method to find empty folders
	 * @param p_Folder The folder to check
	 * @param p_EmptyFolders The list of empty folder founded for the current folder
	 * @return true if the current folder or sub folder are empty
	 */
	private boolean findEmptyFolders(final File p_Folder, final List<File> p_EmptyFolders)
	{
		boolean isEmpty = false;

		if ((p_Folder != null) && (p_Folder.exists()) && (p_Folder.isDirectory()))
		{
			final File[] files = p_Folder.listFiles();
			
			if (files != null)
			{
				if (files.length == 0)
				{
					isEmpty = true;
				}
				else
				{
					boolean filesNull = true;
					boolean subFolderNull = true;
					
					for (final File file : files)
					{
						if (!file.isFile())
						{
							if (!this.findEmptyFolders(file, p_EmptyFolders))
							{
								subFolderNull = false;
							}
						}
						
						if (file.isFile())
						{
							filesNull = false;
						}
					}
					
					if ((filesNull) && (subFolderNull))
					{
						isEmpty = true;
					}
				}
			}
		}
		
		if (isEmpty)
		{
			p_EmptyFolders.add(p_Folder);
		}
		
		return isEmpty;
	}

	
	/**
	 * To count all files in files and sub files include the folder
	 * @param p_File The file to count
	 * @return The number of childs (1 for root)
	 */
	public int countChilds(final File p_File)
	{
		int count = 1;
		final File[] files = p_File.listFiles();
		if (files != null)
		{
			for (final File file : files)
			{
				if (file.isDirectory())
				{
					count += this.countChilds(file);
				}
				else
				{
					count++;	
				}
			}
		}
		return count;
	}
	
	
	/**
	 * To count the sub folders of a folder (recursively), the folder itself is not counted
	 * @param p_File The file to count
	 * @return The number of folders found (0 if there is none)
	 */
	public int countOnlyFolderChilds(final File p_File)
	{
		int count = 0;
		final File[] files = p_File.listFiles();
		if (files != null)
		{
			for (final File file : files)
			{
				if (file.isDirectory())
				{
					count++;
					count += this.countOnlyFolderChilds(file);
				}
			}
		}
		return count;
	}
	
	

	/**
	 * Copy one file to a new one
	 * @param p_SourceFile The file source to copy
	 * @param p_TargetFile The new file
	 * @return true if there is no error
	 */
	public boolean copySingleFile(final File p_SourceFile, final File p_TargetFile)
	{
		Boolean noError = Boolean.TRUE;
		FileInputStream ips = null;
		FileOutputStream ops = null;
		try
		{
			ips = new FileInputStream(p_SourceFile);
			ops = new FileOutputStream(p_TargetFile);

			final byte[] temp = new byte[1024];

			int read = 0;
			while ((read = ips.read(temp)) != -1)
			{
				ops.write(temp, 0, read);
			}

			ops.flush();
		}
		catch (IOException e)
		{
			noError = Boolean.FALSE;
			this.logger.error("Can not copy the single file '" + p_SourceFile + "' to '" + p_TargetFile + "'");
		}
		finally
		{
			if (ips != null)
			{
				try
				{
					ips.close();
				}
				catch (IOException e)
				{
					this.logger.warn("Can not close input stream");
				}
			}

			if (ops != null)
			{
				try
				{
					ops.close();
				}
				catch (IOException e)
				{
					this.logger.warn("Can not close output stream");
				}
			}
		}

		return noError;
	}

	
	/**
	 * To copy the whole file structure of a file or folder to a new file or folder
	 * @param p_File The source file or folder
	 * @param p_NewFile The destination file or folder
	 * @return true if there is no error
	 * @throws IOException
	 */
	public boolean copyFileOrFolder(final File p_File, final File p_NewFile) throws IOException
	{
		Boolean noError = Boolean.TRUE;
		if (p_File.isDirectory())
		{
			noError = p_NewFile.mkdir();
			
			if (noError)
			{
				final File[] files = p_File.listFiles();
				if (files != null)
				{
					for (final File file : files)
					{
						final File newFileChild = new File(p_NewFile.getAbsolutePath() + File.separator + file.getName());
						noError = this.copyFileOrFolder(file, newFileChild);
						if (!noError)
						{
							break;
						}
					}
				}
			}
			else
			{
				this.logger.warn("Can not create the folder '" + p_NewFile + "'");
			}
		}
		else
		{
			noError = this.copySingleFile(p_File, p_NewFile);
		}
		
		return noError;
	}
	
	
	/**
	 * Get the Mime type of the given file name
	 * @param p_FileName The file name to get the Mime type
	 * @return The mime type of the file or null if not found
	 */
	public String getMimeType(final String p_FileName)
	{
		final Mime fileMime = Mime.getMimeType(this.getFileExtension(p_FileName));
		return fileMime != null ? fileMime.getMime() : null;
	}
	
	
	/**
	 * Check if the given file extension is an image
	 * @param p_Extension The extension to check
	 * @return true if the file is an image
	 */
	public Boolean isImage(final String p_Extension)
	{
		Boolean isImage = Boolean.FALSE;
		if ("png".equals(p_Extension)
				|| "jpg".equals(p_Extension)
				|| "jpeg".equals(p_Extension)
				|| "gif".equals(p_Extension))
		{
			isImage = true;
		}

		return isImage;
	}
	

	/**
	 * Get the size of the file in an human readable format (10M or 1.2GB...)
	 * @param p_Input The size of the file
	 * @return The size of the file in an human readable format
	 */
	public String getHumanReadableLength(final Long p_Input)
	{
		return org.apache.commons.io.FileUtils.byteCountToDisplaySize(p_Input);
	}
	
	
	/**
	 * Get the size of the file in an human readable format (10M or 1.2GB...)
	 * @param p_File The file
	 * @return The size of the file in an human readable format
	 */
	public String getHumanReadableLength(final File p_File)
	{
		return org.apache.commons.io.FileUtils.byteCountToDisplaySize(p_File.length());
	}


	/**
	 * Download a file with http protocol to a destination where the folder of the
	 * destination file must exist !
	 * 
	 * @param p_UrlToDownload The url to download
	 * @param p_DestinationFile The file destination
	 * @throws GMCommonException if an error occured
	 */
	public void downloadHTTPFileFromWeb(final String p_UrlToDownload, final File p_DestinationFile) throws GMCommonException
	{
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;

		try
		{
			final URL url = new URL(p_UrlToDownload);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();

			final int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				throw new GMCommonException("The response code was wrong : " + responseCode);
			}

			fos = new FileOutputStream(p_DestinationFile);
			is = connection.getInputStream();
			final byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, count);
			}

			fos.flush();
		}
		catch (Exception e)
		{
			throw new GMCommonException("Cannot download file from " + p_UrlToDownload + " to " + p_DestinationFile, e);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					this.logger.error("Cannot close stream", e);
				}
			}
			
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					this.logger.error("Cannot close stream", e);
				}
			}
			
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
	
	
	/**
	 * Download a file to a destination where the folder of the destination file must
	 * exist !
	 * 
	 * @param p_UrlToDownload The url to download
	 * @param p_DestinationFile The file destination
	 * @throws GMCommonException if an error occured
	 */
	public void downloadFileFromWeb(final String p_UrlToDownload, final File p_DestinationFile) throws GMCommonException
	{
		InputStream is = null;
		FileOutputStream fos = null;

		try
		{
			final URL url = new URL(p_UrlToDownload);
			final URLConnection connection = url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(false);
			connection.connect();

			fos = new FileOutputStream(p_DestinationFile);
			is = connection.getInputStream();
			final byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, count);
			}

			fos.flush();
		}
		catch (Exception e)
		{
			throw new GMCommonException("Cannot download file from " + p_UrlToDownload + " to " + p_DestinationFile, e);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					this.logger.error("Cannot close stream", e);
				}
			}
			
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					this.logger.error("Cannot close stream", e);
				}
			}
		}
	}
	
	/**
	 * Rename a file with the new name and keep the extension of the file if this is a file.
	 * @param p_File The file or folder to rename
	 * @param p_NewFileName The file or folder new name.
	 * @return false if you cannot rename the file.
	 */
	public boolean renameFile(final File p_File, final String p_NewFileName)
	{
		final StringBuilder newCompleteFilePath = new StringBuilder();
		newCompleteFilePath.append(p_File.getAbsoluteFile().getParent());
		newCompleteFilePath.append(File.separator);
		newCompleteFilePath.append(p_NewFileName);
		final int dotposition = p_File.getName().lastIndexOf(".");
		if (dotposition != -1 && p_File.isFile())
		{
			newCompleteFilePath.append(p_File.getName().substring(dotposition, p_File.getName().length()));
		}
		
		return p_File.renameTo(new File(newCompleteFilePath.toString()));
	}

	
	/**
	 * To make a file with the given stream
	 * @param p_InputStream The source
	 * @param p_FileDestination The destination to create
	 * @throws GMCommonException
	 */
	public void saveStreamToFile(final InputStream p_InputStream, final File p_FileDestination) throws GMCommonException
	{
		if (p_InputStream == null)
		{
			throw new GMCommonException("Stream save creation error : wrong source");
		}
		if ((p_FileDestination == null) || (p_FileDestination.isDirectory() && p_FileDestination.exists()))
		{
			throw new GMCommonException("Stream save creation error : wrong destination");
		}
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(p_FileDestination);
			final byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = p_InputStream.read(buffer)) != -1)
			{
				fos.write(buffer, 0, count);
			}

			fos.flush();
		}
		catch (Exception e)
		{
			throw new GMCommonException(e);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					this.logger.error("Cannot close save stream", e);
				}
			}
		}
	}
	
	
	/**
	 * To append text in file
	 * @param p_File The file to write in
	 * @param p_Text The text to write
	 * @throws IOException
	 */
	public void appendTextInFile(final File p_File, final String p_Text) throws IOException
	{
		org.apache.commons.io.FileUtils.write(p_File, p_Text, StandardCharsets.UTF_8.name(), true);
	}
	
	
	/**
	 * To write text in file
	 * @param p_File The file to write in
	 * @param p_Text The text to write
	 * @throws IOException
	 */
	public void writeTextInFile(final File p_File, final String p_Text) throws IOException
	{
		org.apache.commons.io.FileUtils.write(p_File, p_Text, StandardCharsets.UTF_8.name(), false);
	}
	
	
	/**
	 * To read all text in a file
	 * @param p_File The file to read
	 * @return the text in the file
	 * @throws IOException 
	 */
	public String readTextFromFile(final File p_File) throws IOException
	{
		return org.apache.commons.io.FileUtils.readFileToString(p_File, StandardCharsets.UTF_8.name());
	}
}
