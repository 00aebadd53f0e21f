/*
 * Downloads files from a remote host with the SCP protocol over a JSch SSH session. It runs "scp
 * -f" on the remote side, then in a loop reads each file header, writes the content to disk and
 * exchanges single zero bytes as acknowledgements, with checkAck reading the status bytes. The
 * result is true only when the loop ends with no flagged error and no exception escapes. On an
 * exception, the open file and the session are closed and false is returned.
 */
package pt.opensoft.net;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pt.opensoft.logging.Logger;
import pt.opensoft.logging.StringBufferLogger;

public class ScpUtil {
	public static final int DEFAULT_SCP_PORT = 22;

	/**
	 * Logs into a buffer and prints it to standard output once the copy ends.
	 */
	public static boolean copyFileFromRemoteToLocal(String userName, UserInfo userInfo, String hostName, int hostPort, String remoteFile, String localFile) {
		StringBuffer sb=new StringBuffer();
		boolean result=copyFileFromRemoteToLocal(userName, userInfo, hostName, hostPort, remoteFile, localFile, new StringBufferLogger(sb));
		System.out.println(sb);
		return result;
	}

	public static boolean copyFileFromRemoteToLocal(String userName, UserInfo userInfo,  String hostName, String remoteFile, String localFile, Logger logger) {
		return copyFileFromRemoteToLocal(userName, userInfo, hostName, DEFAULT_SCP_PORT, remoteFile, localFile, logger);
	}

	public static boolean copyFileFromRemoteToLocal(String userName, UserInfo userInfo, String hostName, int hostPort, String remoteFile, String localFile, Logger logger) {
		logger.debug("userName="+userName);
		logger.debug("host="+hostName);
		logger.debug("remoteFile="+remoteFile);
		logger.debug("localFile="+localFile);
		FileOutputStream fos=null;
		Session session=null;
		boolean _error =false;
		try{
			String prefix=null;
			// When localFile is a directory, each received name is placed inside it; otherwise the
			// content is written to localFile itself.
			if(new File(localFile).isDirectory())
				prefix=localFile+File.separator;

			JSch jsch=new JSch();
			session=jsch.getSession(userName, hostName, hostPort);
			session.setUserInfo(userInfo);
			logger.debug("A iniciar sessão...");
			session.connect();

			// exec 'scp -f rfile' remotely
			String command="scp -f "+remoteFile;
			Channel channel=session.openChannel("exec");
			((ChannelExec)channel).setCommand(command);

			// get I/O streams for remote scp
			OutputStream out=channel.getOutputStream();
			InputStream in=channel.getInputStream();

			logger.debug("A abrir canal...");
			channel.connect();

			byte[] buf=new byte[1024];

			// send '\0'
			buf[0]=0; out.write(buf, 0, 1); out.flush();

			while(true){
			
				int c=checkAck(in, logger);
				// A 'C' starts a file header; any other value ends the loop, which counts as a
				// failure only for 1 or 2.
				if(c!='C'){
					// 1 and 2 are the errors scp reports, e.g. a missing remote file
					if(c==1 || c==2) _error =true;
					break;
				}

				// read '0644 '
				in.read(buf, 0, 5);

				// Size digits are read up to the space; for example, "250" builds up as 2, 25 and
				// then 250.
				long filesize=0L;
				while(true){
					if(in.read(buf, 0, 1)<0){
						// error
						logger.error("Erro: read bytes count < 0");
						_error =true;
						break;
					}
					if(buf[0]==' ')break;
					filesize=filesize*10L+(long)(buf[0]-'0');
				}

				String file=null;
				for(int i=0;;i++){
					in.read(buf, i, 1);
					if(buf[i]==(byte)0x0a){
						file=new String(buf, 0, i);
						break;
					}
				}

				logger.debug("filesize="+filesize+", file="+file);

				String targetFile=prefix==null ? localFile : prefix+file;
				// Rejects names that resolve outside the directory, such as "../x".
				if(prefix!=null && !isInsideDirectory(new File(localFile), new File(targetFile))){
					logger.error("Erro: nome de ficheiro inválido: "+file);
					_error =true;
					break;
				}

				// send '\0'
				buf[0]=0; out.write(buf, 0, 1); out.flush();

				// read a content of lfile
				fos=new FileOutputStream(targetFile);

				int len;
				while(true){
					// Each read takes at most 1024 bytes or the rest of the file, so 2500 bytes
					// arrive as 1024, 1024 and 452.
					if(buf.length<filesize) len=buf.length;
					else len=(int)filesize;
					len=in.read(buf, 0, len);
					if(len<0){
						// error 
						logger.error("Erro: read bytes count < 0");
						_error =true;
						break;
					}
					fos.write(buf, 0, len);
					filesize-=len;
					if(filesize==0L) break;
				}
				fos.close();
				fos=null;

				if(checkAck(in, logger)!=0){
					logger.error("Erro ao finalizar ficheiro");
					_error =true;
				}

				// send '\0'
				buf[0]=0; out.write(buf, 0, 1); out.flush();
			}
			logger.debug("A terminar sessão...");
			session.disconnect();
			return !_error;
		}    
		catch(Exception e){
			logger.error(e);
			try{if(fos!=null)fos.close();}catch(Exception ee){}
			try{if(session!=null)session.disconnect();}catch(Exception ee){}
			return false;
		}
	}

	/**
	 * The separator is appended so that a directory "/data/in" does not match "/data/inbox/f".
	 */
	private static boolean isInsideDirectory(File directory, File target) throws IOException{
		String dirPath=directory.getCanonicalPath();
		if(!dirPath.endsWith(File.separator))
			dirPath=dirPath+File.separator;
		return target.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Returns the status byte; for 1 or 2 it also reads the message line up to a newline or the
	 * end of the stream and logs it.
	 */
	private static int checkAck(InputStream in, Logger logger) throws IOException{
		int b=in.read();
		// b may be 0 for success,
		//          1 for error,
		//          2 for fatal error,
		//          -1
		if(b==0) return b;
		if(b==-1) return b;

		if(b==1 || b==2){
			StringBuffer sb=new StringBuffer();
			int c;
			do {
				c=in.read();
				sb.append((char)c);
			}
			while(c!='\n' && c!=-1);
			if(b==1){ // error
				logger.error("# "+sb.toString());
			}
			if(b==2){ // fatal error
				logger.error("# "+sb.toString());
			}
		}
		return b;
	}
}
