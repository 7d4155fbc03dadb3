/*
 * Sends log lines to a file whose path comes from the logger_file application property, or a
 * built-in default when that property is absent. The constructor opens the file through a
 * FileConnection, may delete it first, creates it if needed and wraps its output stream. Any
 * IOException on that path switches output to System.err instead. Each message is written and
 * flushed at once, and terminate releases the stream and the connection.
 */
package com.jalmeza.midp.toolkit.logging;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.midlet.MIDlet;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileLogger extends Logger {

    private FileConnection connection;
    private OutputStreamWriter stream;
    /**
     * Set from logger_delete-file; only the value true, in any letter case, turns it on.
     */
    private boolean deleteExisting = false;
    /**
     * Records that stream wraps System.err, so terminate flushes it rather than closing it.
     */
    private boolean toSystemErr = false;

    private static final String defaultFile = "E:/Logs/Pleex.log" ;

    protected FileLogger(MIDlet midlet, int logLevel) {
        String filename =midlet.getAppProperty("logger_file"); 
        if (filename==null){
            filename = defaultFile;
        }
        String deleteFile = midlet.getAppProperty("logger_delete-file");
        if ("true".equalsIgnoreCase(deleteFile)){
            deleteExisting = true ;
        }
        stream = null ;
        try{
            connection = (FileConnection)Connector.open("file:///"+filename,Connector.READ_WRITE);
            // Deleting before the existence check lets the next step create a fresh empty file.
            if (deleteExisting && connection.exists()){
                connection.delete();    
            }
            if (!connection.exists()){
                connection.create();
            }
            if (!connection.canWrite()){
                throw new IOException("Logger init failed: Cannot write to "+filename);
            }
            stream = new OutputStreamWriter(connection.openDataOutputStream());                
        }catch(IOException e){
            System.err.println("Failed to initialize FileLogger: "+e.getMessage());
            // This fallback keeps the logger usable; if the connection was opened, it stays set so
            // terminate still closes it.
            stream = new OutputStreamWriter(System.err);
            toSystemErr = true;
        }
        level = logLevel;
    }

    protected void writeMsg(String msg) throws IOException {
        // stream is null after terminate, so later messages are dropped silently.
        if (stream!=null){
            stream.write(msg);
            stream.flush();    
        }        
    }

    /**
     * Each close is attempted even if the other fails, and close errors are ignored. System.err is
     * only flushed, never closed.
     */
    public void terminate() {
        if (stream!=null){
            try{
                if (toSystemErr) stream.flush(); else stream.close();
                stream = null ;
            }catch(IOException e){        	
            }
        }
        if (connection!=null){
            try{
                connection.close();
                connection = null ;
            }catch(IOException e){                
            }
        }
    }
}
