package com.pelterio.android.subtitles.manager.video;

import com.pelterio.android.subtitles.R;
import com.pelterio.android.subtitles.exception.SmbConnectionException;
import com.pelterio.android.subtitles.filter.FolderVideoAndSubtitlesSmbFileFilter;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.subtitle.SubtitleLanguage;
import com.pelterio.android.subtitles.model.video.NetworkVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileFormat;

import pelterio.common.exception.GMCommonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbSession;

public class VideoNetworkFolderManager {

	/**
	 * Supplies the logger and, while listing, the file manager used for extension checks; renameTo
	 * reaches the same helpers through AndroidManager.getInstance() instead.
	 */
	private final AndroidManager manager;

	public VideoNetworkFolderManager(AndroidManager manager) {
		this.manager = manager;
	}

	/**
	 * Opens an SMB session against the resolved server address and returns the credentials, which
	 * every caller passes to each SmbFile it builds. It throws UnknownHostException when the
	 * server name does not resolve and SmbException when the session fails, including
	 * SmbAuthException when the credentials are rejected.
	 */
	private NtlmPasswordAuthentication logon(NetworkShare share) throws UnknownHostException, SmbException {
		NtlmPasswordAuthentication authentication = new NtlmPasswordAuthentication(share.getDomain(), share.getUsername(), share.getPassword());
		SmbSession.logon(UniAddress.getByName(share.getServer()), authentication);
		return authentication;
	}

	/**
	 * Returns true only when the share folder exists, is a directory and is readable, and false
	 * otherwise. Host and access failures become SmbConnectionException carrying a string
	 * resource, so the caller can show a specific message; SmbAuthException has to be caught
	 * before its superclass SmbException or that branch would never run.
	 */
	public Boolean testNetworkShare(NetworkShare share) throws SmbConnectionException {
		try {
			NtlmPasswordAuthentication authentication = logon(share);
			SmbFile folder = new SmbFile("smb://" + share.getServer() + share.getPath(), authentication);
			if(folder.exists() && folder.isDirectory() && folder.canRead()) {
				return true;
			} else {
				manager.getLogger().error("The share folder does not exists or is not a directory");
				return false;
			}
		} catch (UnknownHostException e) {
			manager.getLogger().error("Testing network : unknown host exception", e);
			throw new SmbConnectionException(R.string.network_video_test_error_host);
		} catch (SmbAuthException e) {
			manager.getLogger().error("Testing network : access denied", e);
			throw new SmbConnectionException(R.string.network_video_test_error_access);
		} catch (SmbException e) {
			manager.getLogger().error("Testing network : smb exception", e);
			throw new SmbConnectionException();
		} catch (MalformedURLException e) {
			manager.getLogger().error("Testing network : malformed url exception", e);
			throw new SmbConnectionException();
		}
	}

	/**
	 * Builds the entry list for the whole share folder and throws SmbConnectionException when the
	 * folder is missing or any SMB or host error occurs. Top-level files count as videos only when
	 * VideoFileFormat recognises the name, but the recursive helper counts every non-.srt file
	 * that the filter lets through as a video.
	 */
	List<VideoFile> listVideoFiles(NetworkShare share) throws SmbConnectionException {
		List<VideoFile> list = new ArrayList<VideoFile>();
		FolderVideoAndSubtitlesSmbFileFilter filter = new FolderVideoAndSubtitlesSmbFileFilter();
		try {
			NtlmPasswordAuthentication authentication = logon(share);

			SmbFile folder = new SmbFile("smb://" + share.getServer() + share.getPath(), authentication);
			if(folder.exists() && folder.isDirectory()) {
				SmbFile[] files = folder.listFiles(filter);
				List<SmbFile> videoSmbFiles = new ArrayList<SmbFile>();
				List<SmbFile> subtitleSmbFiles = new ArrayList<SmbFile>();
				// The listing result is checked for null here before it is iterated.
				if(files != null) {
					for(SmbFile file : files) {
						if(file.isDirectory()) {
							listVideoFiles(share, filter, file, videoSmbFiles, subtitleSmbFiles);
						} else {
							if(VideoFileFormat.getVideoFileFormat(file.getName()) != null) {
								videoSmbFiles.add(file);
							} else if(manager.getFileManager().hasExtension(file.getName(), "srt")) {
								subtitleSmbFiles.add(file);
							}
						}
					}
				}

				// Add video files
				for(SmbFile smbFile : videoSmbFiles) {
					// Videos go into the list before any subtitle, so the search below can find
					// the video each subtitle belongs to.
					NetworkVideoFile file = new NetworkVideoFile(share, smbFile, smbFile.length(), smbFile.canWrite());
					list.add(file);
				}

				// Add subtitle files
				for(SmbFile smbFile : subtitleSmbFiles) {
					// Each subtitle is wrapped temporarily only to compare original file names
					// against every entry already in the list, a linear search per subtitle.
					NetworkVideoFile file = null;
					NetworkVideoFile fileToSearch = new NetworkVideoFile(share, smbFile, smbFile.length(), smbFile.canWrite());
					for(VideoFile currentFile : list) {
						if(currentFile.getOriginalFileName().equals(fileToSearch.getOriginalFileName())) {
							file = (NetworkVideoFile) currentFile;
							break;
						}
					}

					// A subtitle with no matching entry becomes an entry of its own, and a later
					// subtitle with the same original name then attaches to that entry, e.g.
					// "a.srt" and "a.fr.srt" with no video end up as a single entry if both give
					// the same original name.
					if(file != null) {
						file.addSubtitleFile(smbFile);
					} else {
						list.add(fileToSearch);
					}
				}
			} else {
				manager.getLogger().error("The share folder does not exists or is not a directory");
				throw new SmbConnectionException("The share folder does not exists or is not a directory");
			}
		} catch (SmbException e) {
			manager.getLogger().error("Can not detect video files in the share folder " + share, e);
			throw new SmbConnectionException(e);
		} catch (UnknownHostException e) {
			manager.getLogger().error("Can not connect to the shared network " + share, e);
			throw new SmbConnectionException(e);
		} catch (MalformedURLException e) {
			manager.getLogger().error("Can not create the shared network url " + share, e);
			throw new SmbConnectionException(e);
		}

		return list;
	}

	/**
	 * Depth-first helper that adds files into the two caller-owned lists. It returns without doing
	 * anything when dir is null or not a directory, and it lets SmbException reach the public
	 * listing method, which converts it.
	 */
	private void listVideoFiles(NetworkShare share, FolderVideoAndSubtitlesSmbFileFilter filter, SmbFile dir, List<SmbFile> videoFiles, List<SmbFile> subtitleFiles) throws SmbException {
		if(dir == null || !dir.isDirectory()) {
			return;
		} else {
			for(SmbFile file : dir.listFiles(filter)) {
				if(file.isDirectory()) {
					listVideoFiles(share, filter, file, videoFiles, subtitleFiles);
				} else {
					if(manager.getFileManager().hasExtension(file.getName(), "srt")) {
						subtitleFiles.add(file);
					} else {
						videoFiles.add(file);
					}
				}
			}
		}
	}

	/**
	 * Takes a full smb URL as path. It returns null when the file is missing, is not a regular
	 * file, or when any exception is raised; the exception is only logged.
	 */
	public VideoFile getVideoFile(NetworkShare share, String path) {
		NetworkVideoFile file = null;
		try {
			NtlmPasswordAuthentication authentication = logon(share);
			SmbFile smbFile = new SmbFile(path, authentication);
			if(smbFile != null && smbFile.exists() && smbFile.isFile()) {
				file = new NetworkVideoFile(share, smbFile, smbFile.length(), smbFile.canWrite());
			} else {
				file = null;
			}
		} catch (Exception e) {
			manager.getLogger().error("Can not load the network file " + path + " in the share folder " + share, e);
		}

		return file;
	}
	
	/**
	 * Renames the video first, then each subtitle, keeping the directory and extension and
	 * replacing the base name. For example, with newName "Film", "x.avi" becomes "Film.avi" and a
	 * subtitle with a detected language becomes "Film.<internal code>.srt", or "Film.srt" when no
	 * language is detected. It returns the reloaded entry. It returns null when nothing was
	 * renamed or an exception occurred, and any rename that already ran before the exception stays
	 * in place.
	 */
	public VideoFile renameTo(NetworkVideoFile networkFile, String newName) {
		VideoFile file = null;
		try {
			NtlmPasswordAuthentication authentication = logon(networkFile.getNetworkShare());
			VideoFile videoFile = null;
			// Rename the video file
			if(networkFile.getHasVideo()) {
				SmbFile originalVideoFile = new SmbFile(networkFile.getVideoFile().getPath(), authentication);
				if(originalVideoFile != null && originalVideoFile.exists() && originalVideoFile.isFile()) {
					String videoExtension = AndroidManager.getInstance().getFileManager().getFileExtension(originalVideoFile.getName());
					// On Android File.separator is "/", the same separator that smb URLs use.
					SmbFile targetVideoFile = new SmbFile(networkFile.getVideoFile().getParent() + File.separator + newName + "." + videoExtension, authentication);
					originalVideoFile.renameTo(targetVideoFile);
					videoFile = getVideoFile(networkFile.getNetworkShare(), targetVideoFile.getPath());
				}
			}

			// Rename the subtitle files
			if(networkFile.getHasSubtitle()) {
				for(SmbFile subtitleFile : networkFile.getSubtitleFiles()) {
					SmbFile originalSubtitleFile = new SmbFile(subtitleFile.getPath(), authentication);
					String subtitleExtension = AndroidManager.getInstance().getFileManager().getFileExtension(originalSubtitleFile.getName());
					// The language is detected from the old subtitle name, so the code is kept in
					// the new name.
					SubtitleLanguage lang = AndroidManager.getInstance().getVideoManager().detectLanguageFromFilename(originalSubtitleFile.getName());
					if(originalSubtitleFile != null && originalSubtitleFile.exists() && originalSubtitleFile.isFile()) {
						StringBuilder builder = new StringBuilder(originalSubtitleFile.getParent() + File.separator + newName + ".");
						if(lang != null) {
							builder.append(lang.getInternalCode()).append(".");
						}
						builder.append(subtitleExtension);
						SmbFile targetSubtitleFile = new SmbFile(builder.toString(), authentication);
						originalSubtitleFile.renameTo(targetSubtitleFile);
						// Without a renamed video, the first renamed subtitle is loaded as the
						// entry itself, and later subtitles are added to it.
						if(videoFile != null) {
							((NetworkVideoFile)videoFile).addSubtitleFile(targetSubtitleFile);
						} else {
							videoFile = getVideoFile(networkFile.getNetworkShare(), targetSubtitleFile.getPath());
						}
					}
				}
			}
			file = videoFile;
		} catch (MalformedURLException e) {
			manager.getLogger().error("Can not rename the network file " + networkFile + " to " + newName, e);
		} catch (SmbException e) {
			manager.getLogger().error("Can not rename the network file " + networkFile + " to " + newName, e);
		} catch (UnknownHostException e) {
			manager.getLogger().error("Can not rename the network file " + networkFile + " to " + newName, e);
		}
		
		return file;
	}
	
	/**
	 * Deletes subtitles first, then the video, skipping any file that no longer exists. It returns
	 * true even when nothing was deleted, and false on any exception, including a failed logon;
	 * files already deleted at that point stay deleted.
	 */
	public Boolean deleteVideo(NetworkVideoFile file) {
		Boolean result = true;
		try {
			NtlmPasswordAuthentication authentication = logon(file.getNetworkShare());
			if(file.getHasSubtitle()) {
				for(SmbFile subtitleFile : file.getSubtitleFiles()) {
					SmbFile originalSubtitleFile = new SmbFile(subtitleFile.getPath(), authentication);
					if(originalSubtitleFile != null && originalSubtitleFile.exists() && originalSubtitleFile.isFile()) {
						originalSubtitleFile.delete();
					}
				}
			}

			if(file.getHasVideo()) {
				SmbFile originalVideoFile = new SmbFile(file.getVideoFile().getPath(), authentication);
				if(originalVideoFile != null && originalVideoFile.exists() && originalVideoFile.isFile()) {
					originalVideoFile.delete();
				}
			}
		} catch (Exception e) {
			manager.getLogger().error("Can not delete the network file " + file, e);
			result = false;
		}
		return result;
	}
	
	public Boolean deleteSubtitleOnly(NetworkVideoFile file) {
		Boolean result = true;
		try {
			// Logon happens only when there are subtitles, so an entry without subtitles causes no
			// network traffic and returns true.
			if(file.getHasSubtitle()) {
				NtlmPasswordAuthentication authentication = logon(file.getNetworkShare());
				for(SmbFile subtitleFile : file.getSubtitleFiles()) {
					SmbFile originalSubtitleFile = new SmbFile(subtitleFile.getPath(), authentication);
					if(originalSubtitleFile != null && originalSubtitleFile.exists() && originalSubtitleFile.isFile()) {
						originalSubtitleFile.delete();
					}
				}
			}
		} catch (Exception e) {
			manager.getLogger().error("Can not delete the network file " + file, e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Extract a file from a zip file to a network storage.
	 * @param share The target network share.
	 * @param sourceZip The source zip file to extract.
	 * @param destinationPath The target destination path in the network storage.
	 * @param filter The suffix the name of the zip entry to extract must end with (case insensitive).
	 * @return The extracted file as a SmbFile.
	 * @throws GMCommonException If an error occured while the extraction.
	 */
	public SmbFile exportASmbFileFromZip(NetworkShare share, File sourceZip, String destinationPath, String filter) throws GMCommonException {
		ZipInputStream zipIs = null;
		byte[] buffer = new byte[1024];
		OutputStream os = null;
		SmbFile destinationFile = null;

		try {
			NtlmPasswordAuthentication authentication = logon(share);

			destinationFile = new SmbFile(destinationPath, authentication);
			zipIs = new ZipInputStream(new FileInputStream(sourceZip));

			// The destination is opened for writing before any entry is scanned, so a file is
			// created even when no entry matches; the empty-file check below removes it.
			os = destinationFile.getOutputStream();

			ZipEntry zipEntry = zipIs.getNextEntry();
			while(zipEntry != null) {
				// Both names are lowercased with the same locale, so a filter ".srt" matches an
				// entry named "Movie.EN.SRT". Only the first matching entry is copied.
				if(zipEntry.getName().toLowerCase(Locale.getDefault()).endsWith(filter.toLowerCase(Locale.getDefault()))) {
					int length = 0;
					// The entry is copied in 1024-byte chunks until read signals the end of that
					// entry.
					while ((length = zipIs.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					break;
				}
				zipEntry = zipIs.getNextEntry();
			}
			os.flush();

		} catch(Exception e) {
			throw new GMCommonException("Cannot extract " + filter + " file from " + sourceZip + " to " + destinationPath, e);
		} finally {
			if(zipIs != null) {
				try {
					zipIs.close();				
				} catch (IOException e) {
					manager.getLogger().warn("Cannot close stream", e);
				}
			}
			if(os != null) {
				try {
					os.close();				
				} catch (IOException e) {
					manager.getLogger().warn("Cannot close stream", e);
				}
			}
		}	
		try {
			// The size is checked only after both streams are closed in the finally block, so
			// every written byte is counted. A zero-length result, meaning no entry matched or the
			// entry was empty, is deleted.
			if(destinationFile != null && destinationFile.exists() && destinationFile.length() == 0) {
				destinationFile.delete();
			}
		} catch(SmbException ex) {
			throw new GMCommonException("Cannot extract " + filter + " file from " + sourceZip + " to " + destinationPath, ex);
		}

		// The returned SmbFile object may refer to a file that was just deleted, so callers have
		// to check exists() themselves.
		return destinationFile;
	}

	/**
	 * Download a file from the web to a network storage.
	 * @param share The target network share.
	 * @param fromUrl The fully qualified remote file url.
	 * @param destinationPath The target destination path in the network storage.
	 * @return The downloaded file as a SmbFile.
	 * @throws GMCommonException If an error occured while the download.
	 */
	public SmbFile downloadHTTPFileFromWeb(NetworkShare share, String fromUrl, String destinationPath) throws GMCommonException {
		// Sends an HTTP GET and streams the response body into a file on the share. It logs on to
		// the share and creates the destination only after a 200 response. An empty body still
		// leaves an empty file behind.
		URL url = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		byte[] buffer = new byte[1024];
		OutputStream os = null;
		SmbFile destinationFile = null;

		try {
			url = new URL(fromUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// No request body is sent with the GET.
			connection.setDoOutput(false);

			connection.connect();

			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Log on the network storage
				NtlmPasswordAuthentication authentication = logon(share);
				// Open the target file
				destinationFile = new SmbFile(destinationPath, authentication);
				os = destinationFile.getOutputStream();
				is = connection.getInputStream();

				int length = 0;

				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
			} else {
				// The catch below wraps this exception too, so callers receive it as the cause of
				// the "Cannot download" exception.
				throw new GMCommonException("The response code was wrong : " + connection.getResponseCode());
			}
		} catch (Exception e) {
			throw new GMCommonException("Cannot download file from " + fromUrl + " to " + destinationPath, e);
		} finally {
			// The streams are closed before disconnect, and a failure while closing is logged and
			// does not replace the result.
			if(os != null) {
				try {
					os.close();				
				} catch (IOException e) {
					manager.getLogger().error("Cannot close stream", e);
				}
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					manager.getLogger().error("Cannot close stream", e);
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}

		// The value is the SmbFile built after a 200 response; any other path has already thrown.
		return destinationFile;
	}
}
