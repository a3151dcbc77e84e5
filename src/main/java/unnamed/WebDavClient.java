/*
 * Adapts a WebDAV server to the FileTransferConnection interface, turning listing, transfer,
 * locking, copy, move, delete and property calls into calls on one WebDavSession. connect() builds
 * the session from the ConnectionSettings given to setSettings(), so setSettings() must come
 * first, and most other operations need a live session. Relative paths are resolved against
 * currentPath, which connect() and changeDirectory() keep as a normalized, slash-terminated base.
 * Results and errors go both to the commons-logging log and to the optional MessageListener.
 * Failures are funnelled through handleException, which rethrows them unchecked.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.Lock;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;

import resources.bundle.StringUtil;

public class WebDavClient implements FileTransferConnection {
	private static Log log = LogFactory.getLog(WebDavClient.class);
	/**
	 * Base directory for relative paths; setBasePath keeps it normalized with a trailing slash so
	 * that plain concatenation in resolvePath yields a valid path.
	 */
	private String currentPath = "";
	private HttpURL resource;
	/**
	 * Retry count applied only to the session rebuilt with credentials after a 401; the first
	 * connection attempt uses zero retries.
	 */
	private int retryCount = 6;
	/**
	 * Non-null exactly while connected: isConnected() tests only this field, and disconnect() and
	 * the failure paths of connect() reset it to null.
	 */
	private WebDavSession session = null;
	private long timeout;

	/**
	 * Shared with the session during upload and download so that the observer sees progress and
	 * cancelTransfer() can stop a running transfer.
	 */
	private TransferState transferState;
	private ConnectionSettings settings;
	private TransferMode transferMode;
	/**
	 * Set by resume() and read by the next put() or get(); both clear it in their finally block,
	 * so it applies to one transfer only.
	 */
	private boolean resuming;
	private MessageListener listener;
	private boolean autodetect;


    public WebDavClient() {
        timeout = 60000;
	    transferState = new TransferState();
	    settings = null;
	    transferMode = TransferMode.BINARY_MODE;
	    resuming = false;
	    listener = null;
        lineEnd = "\n";
    }

    /**
     * Maps an exception to what callers see, and always ends by throwing. For an
     * HttpException, reason codes 405, 401 and 404 become fixed warning texts and any other
     * code is used as the message. IOExceptions and WebDavExceptions are rethrown as they are, and
     * anything else is wrapped in a WebDavException. The outer catch grabs the exception just
     * thrown and passes it through sneakyRethrow, so checked exceptions escape a method that
     * declares none.
     */
    private void handleException(Exception ex) {
        try {
            if (ex instanceof HttpException) {
                String message = String.valueOf(((HttpException) ex).getReasonCode());
                if (((HttpException) ex).getReasonCode() == 405) {
                    message = "Warning: Not WebDAV-enabled?";
                } else if (((HttpException) ex).getReasonCode() == 401) {
                    message = "Warning: Unauthorized";
                } else if (((HttpException) ex).getReasonCode() == 404) {
                    message = "Info: Path not found";
                }
                // Example: a 401 response becomes WebDavException("Warning: Unauthorized"), and a
                // 500 becomes WebDavException("500").
                throw new WebDavException(message);
            }
            if (ex instanceof IOException) {
                logError("IO Error: " + ex.getMessage());
                throw (IOException) ex;
            }
            if (ex instanceof WebDavException) {
                throw (WebDavException) ex;
            }
            logError("Fatal Error: " + ex.getMessage());
            throw new WebDavException(ex.getMessage());
        } catch (Throwable ex2) {
            throw sneakyRethrow(ex2);
        }
    }

    /**
     * Prints the active locks of a path (null means the session's current path) as one block per
     * lock. Scope 0, 1 and -1 are printed as exclusive, shared and unknown, and type 0 and -1 as
     * write and unknown. Any other scope or type value logs an internal error and stops the
     * listing.
     */
    public final void showLocks(String path) {
        String resolvedPath = null;
        String value = null;
        try {
            resolvedPath = resolvePath(path);
            LockDiscoveryProperty lockDiscovery;
            if ((lockDiscovery = session.getLockDiscovery(resolvedPath)) == null) {
                logMessage("Server did not return a LockDiscoveryProperty.", false);
                logMessage(session.getStatusMessage(), false);
                return;
            }
            // An empty array and a null array are both reported as "No locks".
            Lock[] locks = lockDiscovery.getActiveLocks();
            if (locks == null || locks.length == 0) {
                logMessage("No locks on " + resolvedPath, false);
                return;
            }
            logMessage("Locks for " + resolvedPath + ":", false);
            logMessage("------------------------------------------------------------", false);

            for (int i = 0; i < locks.length; i++) {
                int n;
                if ((n = locks[i].getLockScope()) == 0) {
                    logMessage("Exclusive ", false);
                } else if (n == 1) {
                    logMessage("Shared ", false);
                } else if (n == -1) {
                    logMessage("Unknown scope ", false);
                } else {
                    logError("!!! Internal error !!!");
                    return;
                }
                if ((n = locks[i].getLockType()) == 0) {
                    logMessage("write lock", false);
                } else if (n == -1) {
                    logMessage("unknown type", false);
                } else {
                    logError("!!! Internal error !!!");
                    return;
                }
                // Integer.MAX_VALUE stands for infinite depth, and -1 for depth, and likewise for
                // timeout, means the value is absent and is left out.
                if ((n = locks[i].getDepth()) == Integer.MAX_VALUE) {
                    logMessage("   depth: infinity", false);
                } else if (n != -1) {
                    logMessage("   depth: " + n, false);
                }
                if ((value = locks[i].getOwner()) != null) {
                    logMessage("   owner: " + value, false);
                }
                if ((n = locks[i].getTimeout()) != -1) {
                    logMessage("   timeout: " + n, false);
                }
                if ((value = locks[i].getLockToken()) != null) {
                    logMessage("   token: " + value, false);
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Each option string keeps its value after a two-character prefix, which substring(2) drops.
     * The timeout defaults to 120. A string starting with "-tinf" in any case gives
     * Integer.MAX_VALUE; otherwise the rest is parsed, so "-t300" gives 300. Scope is 0 unless the
     * third argument's rest equals "shared", giving 1. The owner is the fourth argument's rest.
     */
    public final void lock(String path, String timeoutOption,
                     String scopeOption, String ownerOption) {
        String s;
        try {
            int lockTimeout = 120;
            if (timeoutOption != null) {
                if ((timeoutOption.length() >= 5) && timeoutOption.toLowerCase().substring(0, 5).equals("-tinf")) {
                    lockTimeout = Integer.MAX_VALUE;
                } else {
                    // A non-numeric rest, or a string shorter than two characters, throws here and
                    // is passed on through handleException.
                    lockTimeout = Integer.parseInt(timeoutOption.substring(2));
                }
            }
            short scope = 0;
            if (scopeOption != null) {
                s = scopeOption.substring(2).toLowerCase();
                if (s.equals("shared")) {
                    scope = 1;
                }
            }
            // s is reused: it held the lowercase scope text, and from here on it holds the owner,
            // or null when none was given.
            s = null;
            if (ownerOption != null) {
                s = ownerOption.substring(2);
            }
            String resolvedPath = resolvePath(path);
            String message = "";
            message = message + "Locking '" + resolvedPath + "' ";
            if (s != null) {
                message = message + "owner:'" + s + "' ";
            }
            message = message + "scope:" + scope + " timeout:" + lockTimeout + " :";
            logMessage(message, true);

            // A false result carries no exception, so the session's status message becomes the
            // WebDavException text.
            if (!session.lock(resolvedPath, s, lockTimeout, scope)) {
                logError("Failed");
                throw new WebDavException(session.getStatusMessage());
            } else {
                logMessage("Succeeded", false);
            }

        } catch (Exception ex) {
            handleException(ex);
        }
    }


    /**
     * Unlocks a path; the optional owner argument loses its first two characters the same way as
     * in lock().
     */
    public final void unlock(String path, String ownerOption) {
        try {
            String owner = null;
            if (ownerOption != null) {
                owner = ownerOption.substring(2);
            }
            String resolvedPath = resolvePath(path);
            String message = "";
            message = message + "Unlocking '" + resolvedPath + "'";
            if (owner == null) {
                message = message + ": ";
            } else {
                message = message + " owner:" + owner + ": ";
            }
            logMessage(message, true);

            if (!session.unlock(resolvedPath, owner)) {
                logError("Failed");
                throw new WebDavException(session.getStatusMessage());
            } else {
                logMessage("Succeeded", false);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Turns a user path into an absolute normalized one. Null stands for the session's current
     * path, and a path without a leading slash is appended to currentPath. Example: currentPath
     * "/docs/" and "a.txt" give "/docs/a.txt". Throws IOException while no session exists.
     */
    private String resolvePath(String path)
            throws IOException {
        if (session == null) {
            throw new IOException("Not connected yet.");
        }
        if (path == null) {
            path = session.getPath();
        }
        if (!path.startsWith("/")) {
            path = currentPath + path;
        }
        path = normalizePath(path);

        return path;
    }

    /**
     * Keeps the trailing slash before normalizing, so "/docs" becomes "/docs/" and later relative
     * names join without a missing separator.
     */
    private void setBasePath(String path) {
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        currentPath = normalizePath(path);
    }

    /**
     * Converts backslashes to slashes, forces a leading slash, removes "/./" segments, collapses
     * each "/../" with the segment before it, and finally squeezes runs of slashes. Example:
     * "a\b/./c/../d//e" becomes "/a/b/./c/../d//e", then "/a/b/c/../d//e", then "/a/b/d//e", then
     * "/a/b/d/e". Null returns null.
     */
    private static String normalizePath(String s) {
        String r = null;
        int j = 0;
        int i = 0;
        if (s == null) {
            return null;
        }
        // The loop body is empty; replace swaps every backslash in one pass, after which the
        // condition is false.
        for (r = s; r.indexOf('\\') >= 0; r = r.replace('\\', '/')) {
        }

        if (!r.startsWith("/")) {
            r = "/" + r;
        }
        while ((i = r.indexOf("/./")) >= 0) {
            r = r.substring(0, i) + r.substring(i + 2);
        }

        while ((i = r.indexOf("/../")) >= 0) {
            // A "/../" at the very start cannot climb higher, so the whole result collapses to "/"
            // and any following segments are dropped.
            if (i == 0) {
                return "/";
            }
            // j is the slash that opens the segment before "..". Cutting from j up to i+3 removes
            // that segment and "/..", and keeps the slash after them.
            j = r.lastIndexOf('/', i - 1);
            r = r.substring(0, j) + r.substring(i + 3);
        }

        while ((i = r.indexOf("//")) >= 0) {
            r = r.substring(0, i) + r.substring(i + 1);
        }

        return r;
    }

    /**
     * Builds the resource that the session starts from. An empty or null remote path becomes the
     * separator, and a separator is appended when missing. Protocol 6 gives a HttpURL and
     * protocol 7 a HttpsURL. For any other protocol value, null is returned.
     */
    private static HttpURL createResource(ConnectionSettings ci)
            throws URIException {
        HttpURL r = null;
        String path;
        if ((path = ci.getRemotePath()) == null || path.equals("")) {
            path = ci.getSeparator();
        }
        if (!path.endsWith(ci.getSeparator())) {
            path = path + ci.getSeparator();
        }
        if (ci.getProtocol() == 6) {
            r = new HttpURL(ci.getLogin(), ci.getPassword(), ci.getHost(), ci.getPort(), path);
        } else if (ci.getProtocol() == 7) {
            r = new HttpsURL(ci.getLogin(),
                    ci.getPassword(), ci.getHost(), ci.getPort(), path);
        }
        return r;
    }

    public final int getTimeout() {
        return (int) (timeout);
    }


    /**
     * Stored here so that a later connect() can use it, and pushed to the live session at once
     * when one exists.
     */
    public final void setTimeout(int timeout) {
        this.timeout = timeout;
        if (session != null)
            session.setTimeout(this.timeout);
    }

    /**
     * Passing true demands a live session and passing false demands none. A violation throws
     * WebDavException unchecked through sneakyRethrow.
     */
    private void assertConnected(boolean mustBeConnected) {
	    try {
		    if (mustBeConnected && !isConnected()) {
			    throw new WebDavException(
					    "The WebDav client has not yet connected to the server.  The " +
							    "requested action cannot be performed until after a connection "
							    + "has been established.");
		    } else if (!mustBeConnected && isConnected()) {
			    throw new WebDavException(
					    "The WebDav client has already been connected to the server.  The " +
							    "requested action must be performed before a connection is " +
							    "established.");
		    }
	    } catch (Throwable ex2) {
		    throw sneakyRethrow(ex2);
	    }
    }

    /**
     * The observer and the expected size go into the TransferState shared with the session, so
     * they apply to the next transfer.
     */
    public final void setTransferObserver(TransferObserver observer, long transferSize) {
        transferState.observer = observer;
        transferState.transferSize = transferSize;
    }

	public final void setObserver(TransferObserver observer) {
		transferState.observer = observer;
	}

	public final void setAutodetect(boolean autodetect) {
		this.autodetect = autodetect;
	}

	/**
	 * Opens a session on the configured host and remote path, or closes and reconnects an existing
	 * session. A remote path whose resource type is missing or is not a collection is rejected,
	 * because relative paths are resolved against it. A 401 on the first, credential-less attempt
	 * rebuilds the resource and the session with the user name, password and local host name, and
	 * uses the full retry count.
	 */
	public final void connect() {
		assertConnected(false);
		logMessage("Connecting to " + settings.getHost() + ", Port=" + settings.getPort() + ", Path=" + settings.getRemotePath(), true);
		try {
			resource = createResource(settings);
			if (session == null) {
				session = new WebDavSession(resource, settings, listener);
				session.setRetryCount(0);
				session.setTimeout(timeout);
				session.setTransferType(transferMode.getType());
				// The base path must be set before the checks below, since later relative paths
				// depend on it.
				setBasePath(session.getPath());
				if (session.getResourceType()==null) {
					logError("Remote path's resource type is not properly defined. You may specify a better remote path at " + StringUtil.tran("Sites") + " -> " + StringUtil.tran("Site Manager") + " -> " + StringUtil.tran("General") + " -> " + StringUtil.tran("Remote Path"));
					session.close();
					session = null;
					resource = null;
					return;
				}
				// Dropping session and resource here leaves the client disconnected, and
				// isConnected() reports false.
				if (!session.getResourceType().isCollection()) {
					session = null;
					resource = null;
					logError("Error: the remote path is not a collection! Use connect only for collections!");
					return;
				}
			} else {
				session.close();
				session.reconnect(resource);
			}
		} catch (HttpException status) {
			logError("HttpException.getReasonCode(): " + status.getReasonCode());
			if (status.getReasonCode() == 401) {

				try {
					// The inner finally clears both fields even if close() throws, so the retry
					// always starts from a fresh resource.
					try {
						if(session != null) {
							session.close();
						}
					} finally {
						resource = null;
						session = null;
					}

					resource = createResource(settings);
					resource.setUserinfo(settings.getUserName(), settings.getPassword());

					session = new WebDavSession(resource, settings, listener);
					session.setCredentials(new NTCredentials(
							settings.getUserName(), settings.getPassword(), InetAddress.getLocalHost().getHostName(), settings.getHost()));
					session.setRetryCount(retryCount);
					session.setTimeout(timeout);
					session.setTransferType(transferMode.getType());
					setBasePath(session.getPath());
					if (session.getResourceType() == null || !session.getResourceType().isCollection()) {
						session = null;
						resource = null;
						logError("Error: the remote path is not a collection! Use connect only for collections!");
						return;
					}
				} catch (Exception e) {
					resource = null;
					session = null;
					handleException(e);
				}
			} else {
				resource = null;
				session = null;
				handleException(status);
			}

		} catch (Exception e) {
			session = null;
			resource = null;
			handleException(e);
		}
	}

	/**
	 * Moves the session's current path to remoteFile and reads its length. The path is changed as
	 * a side effect and is not restored afterwards.
	 */
	public final long getContentLength(String remoteFile) {
		assertConnected(true);
		long length = 0L;
		try {
			session.setPath(remoteFile);
			length = session.getContentLength();
		} catch (Exception e) {
			handleException(e);
		}
		return length;
	}

	/**
	 * Applies the mode to a live session at once; without a session it is stored for connect().
	 * The session keeps its own line separator unless setLineEnd supplied one.
	 */
	public final void setTransferMode(TransferMode mode) {
		transferMode = mode;
		if (session != null) {
			session.setTransferType(transferMode.getType());
			session.setLineSeparator(lineEnd != null ? lineEnd : session.getLineSeparator());
		}
	}

	public final void setSettings(ConnectionSettings settings) {
		this.settings = settings;
	}

	public final ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * Only arms the flag; the next put() or get() uses it and then clears it. ASCII mode is
	 * rejected because its line-ending conversion changes byte offsets.
	 */
	public final void resume() throws WebDavException {
		if (transferMode.equals(TransferMode.ASCII_MODE)) {
			throw new WebDavException(
					"Resume only supported for BINARY transfers");
		}
		resuming = true;
	}

	public final void cancelTransfer() {
		log.debug("cancel Transfer performed");
		transferState.cancel();
	}

	/**
	 * Uploads the source's stream to remoteFile. autodetect may switch the transfer mode for
	 * this file only: the saved mode and a cleared resume flag are restored in finally, whatever
	 * the outcome.
	 */
	public final void put(UploadSource source, String remoteFile, boolean bResumePut, TransferOptions options) {
		assertConnected(true);
		TransferMode transferModeSave = transferMode;
		try {
			adjustTransferMode(remoteFile);
			logMessage("PUT  to " + remoteFile + ", Transfer Mode:" + transferMode.getName(), true);

			long resumeOffset = 0L;
			if (resuming) {
				// When resuming, the remote file's current length is the offset from which the
				// upload continues.
				resumeOffset = getContentLength(resolvePath(remoteFile));
			}
			boolean setTimestamp = settings.isPreserveTimestamps();

			if (!session.upload(source.getInputStream(), resolvePath(remoteFile), transferState, bResumePut, resuming, resumeOffset, source.getLength(), setTimestamp)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			transferMode = transferModeSave;
			resuming = false;
		}
	}

	/**
	 * Points the session at the directory (the current one when null) with a trailing slash, so it
	 * is addressed as a collection, then returns the session's child resources as an array. On
	 * failure handleException throws, so the final return null is not reached by that path.
	 */
	private WebDavSession[] listResources(String remoteDirectory) {
		try {
			String dir;
			if (remoteDirectory != null) {
				dir = resolvePath(remoteDirectory + '/');
				session.setPath(dir);
			} else {
				dir = resolvePath("./");
				session.setPath(dir);
			}
			Vector vResources = session.getChildResources();
			WebDavSession[] srm = new WebDavSession[vResources.size()];
			vResources.toArray(srm);
			return srm;
		} catch (Exception ex) {
			handleException(ex);
		}
		return null;
	}

	/**
	 * Lists a directory as RemoteFile entries. Names ".", ".." and empty are skipped. Type 1 marks
	 * a plain resource and type 2 a collection. A collection whose path, without its trailing
	 * separator, equals the listed directory is the directory itself and is left out.
	 */
	public final RemoteFile[] list(String remoteDirectory) throws IOException {
		assertConnected(true);
		String resolved = resolvePath(remoteDirectory);
		logMessage("LIST " + resolved, true);
		// The resolved path is resolved once more inside listResources after a slash is appended;
		// normalizePath collapses the resulting double slash.
		WebDavSession[] resources = listResources(resolved);
		List allFiles = new ArrayList(resources.length);
		int size = resources.length;
		for (int i = 0; i < size; ++i) {
			WebDavSession res = resources[i];
			String s;
			if (!(s = res.getName()).equals(".") && !s.equals("..") && !s.equals("")) {
				Date modTime = new Date(res.getLastModified());
				int dirtype;
				if (!res.isCollection()) {
					dirtype = 1;
				} else {
					dirtype = 2;
				}
				RemoteFile rfile = RemoteFile.create(1, (short) dirtype, res.toString(),
						res.getPath(), res.getContentLength(), modTime);
				rfile.setDetails(res.getDetails());
				if (rfile.isDirectory() && resolved != null) {
					String cleanResourcePath = rfile.getPath();
					int lastPos = cleanResourcePath.length();
					char lastch = cleanResourcePath.charAt(lastPos - 1);
					if (lastch == rfile.getSeparator())
						cleanResourcePath = cleanResourcePath.substring(0, lastPos - 1);
					if (!resolved.equals(cleanResourcePath)) {
						allFiles.add(rfile);
					}
				} else {
					allFiles.add(rfile);
				}
			}
		}
		RemoteFile[] files = new RemoteFile[allFiles.size()];
		allFiles.toArray(files);
		logMessage("Succeeded", false);
		return files;
	}

	/**
	 * Returns the full path of each child; unlike list(), nothing is filtered, and the
	 * snapshotDirs flag is not used.
	 */
	public final String[] listNames(String remoteDirectory, boolean snapshotDirs) throws IOException {
		assertConnected(true);
		WebDavSession[] resources =
				listResources(resolvePath(remoteDirectory));
		String[] filenames = new String[resources.length];
		int size = resources.length;
		for (int i = 0; i < size; ++i) {
			WebDavSession res = resources[i];
			filenames[i] = res.getPath();
		}
		return filenames;
	}

	public final void rename(String oldremote, String newremote) {
		try {
			String srcP = resolvePath(oldremote);
			String dstP = resolvePath(newremote);

			logMessage("RENAME " + srcP + " to " + dstP, true);

			// The move happens on the server in one request, which returns false on a refused move
			// instead of throwing.
			if (!session.move(srcP, dstP)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Tries the path with a trailing separator first, so a collection is deleted by its collection
	 * form. If that attempt fails or the path already ends with the separator, the path as given
	 * is deleted and a failure there is reported.
	 */
	public final void delete(String toDelete) {
		assertConnected(true);
		try {
			String pathToDelete = resolvePath(toDelete);
			if (!pathToDelete.endsWith(settings.getSeparator())) {
				String pathToDeleteDir = pathToDelete + settings.getSeparator();
				logMessage("DELETE " + pathToDeleteDir, true);
				if (session.delete(pathToDeleteDir)) {
					logMessage("Succeeded", false);
					return;
				}
			}
			logMessage("DELETE " + pathToDelete, true);
			if (!session.delete(pathToDelete)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	public final void makeDirectory(String newremote, CreateOptions options) {
		assertConnected(true);
		try {
			String resolvedPath = resolvePath(newremote);
			logMessage("MKDIR " + resolvedPath, true);
			if (!session.makeCollection(resolvedPath)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Switches to a new directory only if it exists and is a collection; otherwise it logs why and
	 * moves the session back to the old path. currentPath changes only on success. After an
	 * exception the old path is restored where possible before handleException throws.
	 */
	public final void changeDirectory(String newremotedirectory) {
		assertConnected(true);
		String oldPath = session.getPath();
		try {
			String newPath = resolvePath(newremotedirectory + '/');
			logMessage("CHDIR " + newremotedirectory, true);
			session.setPath(newPath);
			if (session.exists()) {
				if (session.isCollection()) {
					String path = session.getPath();
					setBasePath(path);
				} else {
					logError("Warning: Not a collection");
					session.setPath(oldPath);
				}
			} else {
				logError("Info: Path not found");
				session.setPath(oldPath);
			}
		} catch (Exception ex) {
			try {
				session.setPath(oldPath);
			} catch (Exception ex2) {
				handleException(ex2);
			}

			handleException(ex);
		}

	}

	/**
	 * Reports the session's path, which get/list calls may have moved and which can differ from
	 * currentPath.
	 */
	public final String getCurrentPath() {
		assertConnected(true);
		logMessage("Current path:" + session.getPath(), false);
		return session.getPath();
	}


	/**
	 * The finally block clears both fields even when close() throws, so the client always ends up
	 * disconnected. A call while already disconnected fails on the null session.
	 */
	public final void disconnect() {
		logMessage("Disconnect", true);
		try {
			session.close();
		} finally {
			resource = null;
			session = null;
		}
	}

	/**
	 * Setting the path to its current value makes the session load the resource again.
	 */
	public final void refresh() throws URIException {
		assertConnected(true);
		session.setPath(session.getPath());
	}

	public final void setListener(MessageListener messageListener) {
		listener = messageListener;
	}

	/**
	 * Cancels any running transfer before closing, so that disconnect() does not close a session
	 * under an active stream.
	 */
	public final void shutdown() {
		cancelTransfer();
		disconnect();
	}

	/**
	 * Always throws: WebDavException when connected, or the not-connected error from
	 * assertConnected when no session exists.
	 */
	public final String getChecksum(String filename) {
		try {
			assertConnected(true);
			throw new WebDavException("Operation not supported");
		} catch (Throwable ex2) {
			throw sneakyRethrow(ex2);
		}
	}

	/**
	 * Copying works only when the other connection uses equal settings, so the server can copy
	 * within itself. Any other source connection is rejected as not supported.
	 */
	public final void copy(String source, FileTransferConnection fromConn, String destination, boolean resume, long acceptedChunk, TransferOptions options) {
		try {
			assertConnected(true);
			if (!fromConn.getSettings().equals(settings)) {
				throw new WebDavException("Operation not supported");
			}
			try {
				String srcPath = resolvePath(source);
				String destPath = resolvePath(destination);
				logMessage("COPY '" + srcPath + "' to '" + destPath + "': ", true);
				if (!session.copy(srcPath, destPath)) {
					logError("Failed");
					throw new WebDavException(session.getStatusMessage());
				} else {
					logMessage("Succeeded", false);
				}
			} catch (Exception ex) {
				handleException(ex);
			}
		} catch (Throwable ex2) {
			throw sneakyRethrow(ex2);
		}
	}

	public final boolean isResuming() {
		return resuming;
	}

	public final void clearResume() {
		resuming = false;
	}

	public final boolean isConnected() {
		if (session != null) {
			return true;
		}
		return false;
	}

	public final void dispose() {
		disconnect();
	}

	/**
	 * Sets the DAV:getlastmodified property on a resource, using the session's first date format
	 * to render the date.
	 */
	public final void setLastModified(String remoteFile, Date lastModified) {
		String dateFormatString = WebDavSession.DATE_FORMATS[0].format(lastModified);

		try {
			String pathElement = resolvePath(remoteFile);
			logMessage("Putting property(" + "getlastmodified" + ", " + dateFormatString + ") to '"
					+ pathElement + "': ", true);
			if (!session.setProperty(pathElement, new PropertyName("DAV:", "getlastmodified"), dateFormatString, true)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}

		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Sends OPTIONS to "*" and returns the allowed methods, which are also logged comma-separated.
	 * DAV capabilities are only logged and not returned. A failed OPTIONS call gives an empty
	 * array.
	 */
	public final String[] getOptions() {
		assertConnected(true);
		ArrayList opts = new ArrayList();
		try {
			boolean res = false;
			if (session != null) {
				res = session.options("*");
			} else {
				logError("Not connected yet.");
			}
			if (res) {
				String strAllowedByWebDAV = "";
				logMessage("Allowed methods by http OPTIONS: ", false);
				for (Enumeration en = session.getAllowedMethods(); en.hasMoreElements(); ) {
					String method = en.nextElement().toString();
					strAllowedByWebDAV = strAllowedByWebDAV + method;
					opts.add(method);
					// Separators go only between elements, so the logged list has no trailing
					// comma.
					if (en.hasMoreElements()) strAllowedByWebDAV = strAllowedByWebDAV + ", ";
				}
				logMessage(strAllowedByWebDAV, false);
				strAllowedByWebDAV = "";
				Enumeration en;
				if ((en = session.getDavCapabilities()).hasMoreElements()) logMessage("DAV: ", false);
				for (; en.hasMoreElements(); ) {
					strAllowedByWebDAV = strAllowedByWebDAV + en.nextElement().toString();
					if (en.hasMoreElements()) strAllowedByWebDAV = strAllowedByWebDAV + ", ";
				}
				if (!strAllowedByWebDAV.equals(""))
					logMessage(strAllowedByWebDAV, false);
			}
		} catch (Exception ex) {
			handleException(ex);
		}
		String[] allowed = new String[opts.size()];
		opts.toArray(allowed);
		return allowed;
	}

	public final void setAttributes(String pathname, TransferOptions attributes) throws WebDavException {
		assertConnected(true);
		throw new WebDavException("Operation not supported");
	}

	public final void setProxy(String proxy) {
	}

	/**
	 * Verbose messages go to the listener as commands and others as plain messages; each is also
	 * logged at info level.
	 */
	private void logMessage(String msg, boolean bVerbose) {
		log.info(msg);
		if (listener != null) {
			if (bVerbose)
				listener.onCommand(msg);
			else listener.onMessage(msg);
		}
	}

	private void logError(String errMsg) {
		log.warn(errMsg);
		if (listener != null) {
			listener.onError(errMsg);
		}
	}

	public final void removeFile(String remoteFile) {
		assertConnected(true);
		try {
			String pathname = resolvePath(remoteFile);
			logMessage("DELETE '" + pathname + "': ", true);
			if (!session.delete(pathname)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Downloads remoteFile into localFile, with the same per-transfer rules as put(): mode
	 * autodetection is undone and the resume flag cleared in finally.
	 */
	public final void get(String localFile, String remoteFile) {
		assertConnected(true);
		TransferMode transferModeSave = transferMode;
		try {
			String pathElement = resolvePath(remoteFile);

			// The unresolved name is passed to autodetection; only its pattern matters for
			// choosing the mode.
			adjustTransferMode(remoteFile);
			logMessage("GET " + pathElement + ", Transfer Mode:" + transferMode.getName(), true);

			if (!session.download(pathElement, localFile, transferState, resuming)) {
				logError("Failed");
				throw new WebDavException(session.getStatusMessage());
			} else {
				logMessage("Succeeded", false);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			transferMode = transferModeSave;
			resuming = false;
		}
	}

	/**
	 * Switches the mode only when autodetect is on and the current mode differs from the one the
	 * file name matches. ASCII matches are tested first, and a name matching neither pattern keeps
	 * the current mode.
	 */
	private void adjustTransferMode(String filename) {
		if (autodetect) {
			if (TransferTypeDetector.ASCII.matches(filename) && this.transferMode.equals(TransferMode.BINARY_MODE)) {
				transferMode = TransferMode.ASCII_MODE;
				log.debug("Autodetect on - changed transfer type to ASCII");
			} else if (TransferTypeDetector.BINARY.matches(filename) && this.transferMode.equals(TransferMode.ASCII_MODE)) {
				transferMode = TransferMode.BINARY_MODE;
				log.debug("Autodetect on - changed transfer type to binary");
			}
		}
	}

    /**
     * When non-null, setTransferMode uses this separator instead of the one the session already
     * has.
     */
    private String lineEnd;

    public final void setLineEnd(String lineEnd) {
        this.lineEnd = lineEnd;
    }

    public final TransferOptions getFileInfo(String file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // Generic types are erased at runtime, so this cast is never checked and the original
        // throwable propagates unchanged. The RuntimeException return type lets callers write
        // "throw sneakyRethrow(e)", so the compiler treats that branch as ending.
        throw (T) thrown;
    }

}
