package pt.opensoft.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ZipReader;
import pt.opensoft.logging.Logger;

public class FileUpload {
  /**
   * 230 * 1024 * 1024 = 241,172,480 bytes, which fits in an int.
   */
  public static final int DEFAULT_MAX_UPLOAD_SIZE = 230 * 1024 * 1024;
  /**
   * Items up to this many bytes stay in memory; larger ones are written to tempDir.
   */
  public static final int DEFAULT_MAX_MEMORY_SIZE = 10240;

  protected Logger logger;
  protected int maxUploadSize = DEFAULT_MAX_UPLOAD_SIZE;
  protected int maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
  protected File tempDir;
  protected FileUploadBase upload;
  protected Map formList;
  protected List fileList;

  /**
   * Checks whether the request is a multipart (file upload) request.
   * 
   * @param request
   *          HttpServletRequest do request.
   * @return true if the request has multipart content.
   */
  public static boolean isUploadRequest(HttpServletRequest request) {
    return org.apache.commons.fileupload.FileUpload.isMultipartContent(request);
  }

  /**
   * Constructs a FileUpload
   */
  public FileUpload() {
    this(Logger.getDefault());
  }

  /**
   * Constructs a FileUpload
   * 
   * @param logger
   *          logger to use
   */
  public FileUpload(Logger logger) {
    // With no directory given, temporary files go to the current working directory.
    this.tempDir = new File(".");
    this.logger = logger;
    this.formList = new HashMap();
    this.fileList = new ArrayList();
  }

  /**
   * Constructs a FileUpload
   * 
   * @param tempDir
   *          temporary directory
   */
  public FileUpload(String tempDir) {
    this(Logger.getDefault(), new File(tempDir));
  }

  /**
   * Constructs a FileUpload
   * 
   * @param tempDir
   *          temporary directory
   */
  public FileUpload(File tempDir) {
    this(Logger.getDefault(), tempDir);
  }

  /**
   * Constructs a FileUpload
   * 
   * @param logger
   *          logger to use
   * @param tempDir
   *          temporary directory
   */
  public FileUpload(Logger logger, File tempDir) {
    this.tempDir = new File(".");
    this.logger = logger;
    this.tempDir = tempDir;
    this.formList = new HashMap();
    this.fileList = new ArrayList();
  }

  /**
   * Constructs a FileUpload
   * 
   * @param maxUploadSize
   *          maximum upload size
   * @param maxMemorySize
   *          maximum memory to be used
   * @param tempDir
   *          temporary directory
   */
  public FileUpload(int maxUploadSize, int maxMemorySize, File tempDir) {
    this(Logger.getDefault(), maxUploadSize, maxMemorySize, tempDir);
  }

  /**
   * Constructs a FileUpload
   * 
   * @param logger
   *          logger to use
   * @param maxUploadSize
   *          maximum upload size
   * @param maxMemorySize
   *          maximum memory to be used
   * @param tempDir
   *          temporary directory
   */
  public FileUpload(Logger logger, int maxUploadSize, int maxMemorySize, File tempDir) {
    this.tempDir = new File(".");
    this.logger = logger;
    this.maxUploadSize = maxUploadSize;
    this.maxMemorySize = maxMemorySize;
    this.tempDir = tempDir;
    // Only this constructor builds the parser at once. The others leave it null until the first
    // upload call.
    this.upload = getUpload();
    this.formList = new HashMap();
    this.fileList = new ArrayList();
  }

  /**
   * Get form parameter
   * 
   * @param formName
   *          parameter name
   * @return the parameter associated with formName
   */
  public FileItem getParameter(String formName) {
    return (FileItem) formList.get(formName);
  }

  /**
   * Get form parameters names
   * 
   * @return form parameters names
   */
  public Set getParameterNames() {
    // The returned set is a view backed by formList, so it reflects later uploads.
    return this.formList.keySet();
  }

  /**
   * Get file list
   * 
   * @return file list
   */
  public List getFileList() {
    // Returns the internal list itself, not a copy.
    return this.fileList;
  }

  /**
   * Get a file item
   * 
   * @param i
   *          index of the file item
   * @return file item
   */
  public FileItem getFileItem(int i) {
    // Indexes follow the order in which file parts appear in the request. Throws
    // IndexOutOfBoundsException outside 0 to size - 1.
    return (FileItem) fileList.get(i);
  }

  /**
   * Get a file name
   * 
   * @param i
   *          file index
   * @return file name
   */
  public String getFileName(int i) {
    return FileUtil.getFilename(getFileItem(i).getName());
  }

  /**
   * Get file input stream
   * 
   * @param i
   *          file index
   * @return input stream
   */
  public InputStream getInputStream(int i) throws IOException {
    return getFileItem(i).getInputStream();
  }

  /**
   * Get a reader for traditional files
   * 
   * @param i
   *          file index
   * @return reader
   */
  public Reader getReader(int i) throws IOException {
    // Always decodes as ISO-8859-1, whatever charset the client used.
    return new InputStreamReader(getInputStream(i), "ISO8859_1");
  }

  /**
   * Get a reader for zipfiles
   * 
   * @param i
   *          file index
   * @return reader
   */
  public ZipReader getZipReader(int i) throws IOException {
    return new ZipReader(getInputStream(i));
  }

  /**
   * Set maximum upload size
   * 
   * @param maxUploadSize
   *          maximum upload size
   */
  public void setMaxUploadSize(int maxUploadSize) {
    this.maxUploadSize = maxUploadSize;
  }

  /**
   * Set maximum memory size
   * 
   * @param maxMemorySize
   *           maximum memory size
   */
  public void setMaxMemorySize(int maxMemorySize) {
    this.maxMemorySize = maxMemorySize;
  }

  /**
   * Set temporary directory
   * 
   * @param tempDir
   *          temporary directory
   */
  public void setTempDir(File tempDir) {
    this.tempDir = tempDir;
  }

  /**
   * Set the logger
   * 
   * @param logger
   */
  public void setLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Executes the upload
   * 
   * @param req
   *          http request
   */
  public boolean upload(HttpServletRequest req) {
    // The parser is built once and then reused. Later calls to setMaxUploadSize, setMaxMemorySize
    // or setTempDir do not change it. setTempDir still changes the directory checked below.
    if (this.upload == null)
      this.upload = this.getUpload();

    // Creates the directory, with its parents, if it is missing. Returns false only when that
    // fails.
    if (!validateTempDir()) {
      logger.error("[FILE UPLOAD] directoria temporaria " + this.tempDir + " inexistente.");
      return false;
    }

    List items = null;
    try {
      // Going over maxUploadSize also surfaces as a FileUploadException. It is logged here and
      // reported as false.
      items = this.upload.parseRequest(req);
    } catch (FileUploadException ex) {
      logger.error("[FILE UPLOAD] " + ex.getMessage());
      return false;
    }

    // Text fields and files are kept apart. Files keep request order, which defines the indexes
    // used by the getters.
    Iterator iter = items.iterator();
    while (iter.hasNext()) {
      FileItem item = (FileItem) iter.next();

      if (item.isFormField())
        this.processTextParameter(req, item);
      else
        this.processFileParameter(req, item);
    }
    return true;
  }

  /**
   * Executes the upload
   * 
   * @param req
   *          http request
   */
  public void uploadWithException(HttpServletRequest req) throws FileUploadException {
    if (this.upload == null)
      this.upload = this.getUpload();

    // Unlike upload, parsing goes on here whatever the directory check returns. Parse errors reach
    // the caller as FileUploadException.
    validateTempDir();

    List items = null;

    items = this.upload.parseRequest(req);

    Iterator iter = items.iterator();
    while (iter.hasNext()) {
      FileItem item = (FileItem) iter.next();

      if (item.isFormField())
        this.processTextParameter(req, item);
      else
        this.processFileParameter(req, item);
    }
  }

  /**
   * Process an input field parameter
   * 
   * @param req
   *          http request
   * @param item
   *          field item
   */
  protected void processTextParameter(HttpServletRequest req, FileItem item) {
    if (this.formList == null)
      this.formList = new HashMap();

    // Keyed by field name, so a repeated name keeps only the last item.
    this.formList.put(item.getFieldName(), item);
  }

  /**
   * Process an file field parameter
   * 
   * @param req
   *          http request
   * @param item
   *          file item
   */
  protected void processFileParameter(HttpServletRequest req, FileItem item) {
    if (this.fileList == null)
      this.fileList = new ArrayList();

    this.fileList.add(item);
  }

  private FileUploadBase getUpload() {
    FileUploadBase upload = new DiskFileUpload();
    FileItemFactory factory = new DefaultFileItemFactory(this.maxMemorySize, tempDir);
    upload.setFileItemFactory(factory);

    upload.setSizeMax(this.maxUploadSize);

    // Part headers, file names included, are decoded as ISO-8859-1.
    upload.setHeaderEncoding("ISO-8859-1");

    return upload;
  }

  private boolean validateTempDir() {
    if (this.tempDir.exists() && this.tempDir.isDirectory())
      return true;

    return this.tempDir.mkdirs();
  }

  /**
   * Delete a file
   * 
   * @param i
   *          file index
   */
  public void deleteFile(int i) {
    this.getFileItem(i).delete();
  }

  /**
   * Delete all files in the file list
   */
  public void deleteFiles() {
    // Removes each item's stored data but leaves the items in fileList, so indexes do not shift.
    Iterator iterator = fileList.iterator();
    while (iterator.hasNext()) {
      FileItem file = (FileItem) iterator.next();
      file.delete();
    }

  }

  /**
   * Get the max upload size allowed
   * 
   * @return max upload size
   */
  public int getMaxUploadSize() {
    return this.maxUploadSize;
  }

}
