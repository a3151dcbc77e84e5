package unnamed;

/**
 * Describes a file's type from its name: a folder, or the extension's file.
 */
public class FileTypes {
    public String getDescription(UploadSource file) {
        return describe(file.getName(), file.isDirectory());
    }

    public String getDescription(RemoteFile file) {
        return describe(file.getName(), file.isDirectory());
    }

    private static String describe(String name, boolean directory) {
        if (directory)
            return "Folder";
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1).toUpperCase() + " File" : "File";
    }
}
