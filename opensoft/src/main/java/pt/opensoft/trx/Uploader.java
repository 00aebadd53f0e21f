/*
 * Checks the first uploaded file item, then keeps it either as a timestamped file under the
 * repository path or as a reader held in memory. The FileUpload and path come from the
 * two-argument constructor. The three setters shape the checks and where the content goes. Upload
 * must run before the getters, which otherwise return null.
 */
package pt.opensoft.trx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

import pt.opensoft.http.FileUpload;
import pt.opensoft.io.FileUtil;
import pt.opensoft.msg.ValidateException;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.ZipUtil;

public class Uploader {

	public static final int INEXISTENT_FILE_CODE = 5;

	protected String possibleExtensions;

	protected boolean automaticUnzip = true;

	protected boolean inMemory = false;

	protected File uploadedFile = null;

	protected Reader uploadedFileReader = null;

	protected String originalFileName = null;

	protected FileUpload uploader = null;

	protected String repositoryPath = null;

	public Uploader() {
	}

	public Uploader(FileUpload uploader, String repositoryPath) {
		this.uploader = uploader;
		this.repositoryPath = repositoryPath;
	}

	/**
	 * Must not be null. Lowercasing here pairs with the lowercased extension in upload, so
	 * matching ignores case.
	 */
	public void setPossibleExtensions(String possibleExtensions) {
		this.possibleExtensions = possibleExtensions.toLowerCase();
	}

	public void setAutomaticUnzip(boolean automaticUnzip) {
		this.automaticUnzip = automaticUnzip;
	}

	public void setInMemory(boolean inMemory) {
		this.inMemory = inMemory;
	}

	public void upload() throws Exception {
		OutputStream out;

		// This local shadows the uploadedFile field, as originalFileName below does; the fields
		// are set only through the private setters.
		FileItem  uploadedFile = (DefaultFileItem) uploader.getFileList().get(0);

		try {
			String originalFileName = FileUtil.getFilename(uploadedFile.getName());
			String originalFileExt = FileUtil.getExtension(originalFileName);
			// Appended to each saved name so that repeated uploads of one name get separate paths:
			// report.txt is stored as report.txt, a dot and the 17-digit timestamp.
			String timestamp = new DateTime().format("yyyyMMddHHmmssSSS");

			// Code 5 sets a missing file name apart from the other validation failures, which
			// carry no code.
			if (originalFileName == null) {
				throw new ValidateException("Por favor, indique o nome do ficheiro.", INEXISTENT_FILE_CODE);
			}

			if (uploadedFile.getSize() == 0) {
				throw new ValidateException("O ficheiro " + originalFileName + " é inválido!");
			}

			if (possibleExtensions != null && !isPossibleExtension(possibleExtensions, originalFileExt.toLowerCase())) {
				throw new ValidateException("A extensão " + originalFileExt + " é inválida!");
			}

			if (!inMemory) {
	            File savedFileName = new File(repositoryPath + "/" + originalFileName + "." + timestamp);

				// The archive itself is not kept. Only its entry named like the upload, with .zip
				// replaced by .xml ignoring case, is extracted, so report.zip yields report.xml
				// plus the timestamp.
				if (automaticUnzip && originalFileExt.equalsIgnoreCase("zip")) {
					try {
						String expectedXmlFile = StringUtil.replaceIgnoreCase(originalFileName, ".zip", ".xml");
						savedFileName = new File(repositoryPath + "/" + expectedXmlFile + "." + timestamp);

						out = new FileOutputStream(savedFileName);
						try {
							ZipUtil.getContentFromZip(uploadedFile.getInputStream(), out, expectedXmlFile);
						} finally {
							out.close();
						}
					} catch (IOException e) {
                        e.printStackTrace();
						throw new ValidateException("Formato do ficheiro ZIP inválido");
					}
				} else {
					try {
						uploadedFile.write(savedFileName);
					} catch (FileUploadException e) {
                        throw new ValidateException("Ocorreu um erro na escrita do ficheiro para disco.");
					}
                }
                setOriginalFileName(originalFileName);
                setUploadedFile(savedFileName);
            } else {
                uploadedFileReader = new InputStreamReader(uploadedFile.getInputStream());
                setOriginalFileName(originalFileName);
                // In memory mode nothing is written to disk, and the stored File holds only the
                // bare file name.
                setUploadedFile(new File(originalFileName));
            }
        } finally {
            // Runs after success and after each validation failure alike, removing the item's own
            // storage once upload is done with it.
            uploadedFile.delete();
        }

    }

    /**
     * Splits the allowed list on each run of characters other than lowercase letters and digits,
     * so "xml, zip;txt" allows xml, zip and txt. An empty extension is rejected first, so empty
     * pieces from a leading separator never match.
     */
    private static boolean isPossibleExtension(String possibleExtensions, String ext) {
		if (ext.length() == 0) {
			return false;
		}
		String[] allowed = possibleExtensions.split("[^a-z0-9]+");
		for (int i = 0; i < allowed.length; i++) {
			if (allowed[i].equals(ext)) {
				return true;
			}
		}
		return false;
	}

    private void setUploadedFile(File uploadedFile) {
		this.uploadedFile = uploadedFile;
	}

    private void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

    public File getUploadedFile() {
		return uploadedFile;
	}

    public String getOriginalFileName() {
		return originalFileName;
	}

	/**
	 * Holds content only in memory mode; otherwise it throws rather than return null.
	 */
	public Reader getUploadedFileReader() {
		if (!inMemory) {
            throw new RuntimeException("If you wanto to use 'getUploadedFileReader' you have to set 'inMemory' to true.");
        }

		return uploadedFileReader;
	}
}
