package pt.opensoft.trx;

import javax.servlet.http.HttpServletRequest;

import pt.opensoft.http.FileUpload;

/**
 * A transaction driven directly by a servlet request, with a file upload helper supplied through
 * setUploader.
 */
public interface IUploadTransaction {

	void setUploader(FileUpload uploader);

	/**
	 * Executes the transaction for the given HTTP request.
	 * 
	 * @param req request object.
	 * @return the transaction outcome.
	 * @throws Exception
	 */
	public String execute(HttpServletRequest req) throws Exception;

}
