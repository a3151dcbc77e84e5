/*
 * Declares a multipart upload lifecycle: start a session or rebuild one from an existing upload
 * id, send numbered parts against it, then either complete it with the total size and checksum or
 * abort it.
 */
package unnamed;

/**
 * Multipart Upload Inteface
 */
public interface MultipartUploader {

	public UploadSession createUploadTask(String uploadID, UploadSource file);

	public UploadSession startMultipartUpload(UploadSource file, String destinationPath, TransferOptions attributes, long chunkSize);

	public UploadPartResult uploadPart(UploadSession uploadTask, UploadSource file, int partNo, long chunkSize) throws TransferException;

	public CompleteResult completeMultipartUpload(UploadSession uploadTask, long size, String overallChecksum);
	
	public void abortMultipartUpload(UploadSession uploadTask);
	
}
