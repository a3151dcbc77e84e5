package unnamed;

/**
 * One uploaded part: its number, the file's name, the part's checksum and the file's size.
 */
public class UploadPartResult {
    public int partNo;
    public String fileName;
    public String checksum;
    public long size;

    public UploadPartResult(int partNo, String fileName, String checksum, long size) {
        this.partNo = partNo;
        this.fileName = fileName;
        this.checksum = checksum;
        this.size = size;
    }
}
