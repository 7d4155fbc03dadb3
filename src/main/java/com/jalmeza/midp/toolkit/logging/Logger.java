/*
 * Provides one process-wide logger chosen from application properties, along with level filtering
 * and a common line format. initLogging reads logger_level and logger_type once and stores a
 * FileLogger or SystemOutLogger in a static field; getLogger returns it and throws until that has
 * happened. The public warn, info and debug methods drop messages above the instance level, and
 * log builds the line and hands it to the subclass's writeMsg. _terminate releases the subclass's
 * resources and clears the singleton, which lets initLogging run again.
 */
package com.jalmeza.midp.toolkit.logging;

import de.belrovo.polish.android.midlet.MIDlet;

import java.io.IOException;
import java.util.Date;

public abstract class Logger {
    public static final int NONE = 0 ;
    public static final int WARN = 1 ;
    public static final int INFO = 2 ;
    public static final int DEBUG = 3 ;

    /**
     * Indexed by level minus one, so WARN maps to index 0; NONE has no header and is never passed
     * to log by the public methods.
     */
    protected static final String [] headers = { "WARN" , "INFO" , "DEBUG"} ;

    protected static Logger _logger = null ;
    protected int level ;
    protected static int defaultLevel = NONE ;

    public static synchronized void initLogging(MIDlet midlet){
        if (_logger!=null){
            throw new RuntimeException("Logging Framework already initialized !!!");
        }
        if (midlet==null){
            throw new NullPointerException("Cannot init, midlet is null");
        }
        String lvl = midlet.getAppProperty("logger_level");
        if ("DEBUG".equalsIgnoreCase(lvl)){ 
            defaultLevel = DEBUG ;
        }else if ("NONE".equalsIgnoreCase(lvl)){ 
            defaultLevel = NONE ;
        }else if ("INFO".equalsIgnoreCase(lvl)){ 
            defaultLevel = INFO ;
        }else if ("WARN".equalsIgnoreCase(lvl)){ 
            defaultLevel = WARN ;
        }else{
            // A missing or unrecognised logger_level falls back to DEBUG, the most verbose
            // setting.
            defaultLevel = DEBUG ;
        }

        String type = midlet.getAppProperty("logger_type");
        if (type!=null && type.equalsIgnoreCase("file")){
            _logger = new FileLogger(midlet,defaultLevel);
        }else if (type!=null && type.equalsIgnoreCase("system_out")){
            _logger = new SystemOutLogger(midlet,defaultLevel);
        }else {
            // Throwing here leaves _logger null, so a later initLogging call may still succeed.
            throw new RuntimeException("Invalid logger defined: "+type);
        }
    }

    public static synchronized Logger getLogger(){
        if (_logger==null){
            throw new RuntimeException("Logging Framework not initialized");
        }
        return _logger;
    }

    public void setLevel(int level){
        this.level = level ;
    }

    public void info(String msg){
        // A message passes when the configured level is at least its own: at INFO (2), warn and
        // info are written and debug is dropped.
        if (level >=INFO){
            log(msg,null,INFO);
        }
    }

    public void info(String msg,Throwable t){
        if (level >=INFO){
            log(msg,t,INFO);
        }
    }

    public void warn(String msg){
        if (level >=WARN){
            log(msg,null,WARN);
        }
    }

    public void warn(String msg,Throwable t){
        if (level >=WARN){
            log(msg,t,WARN);
        }
    }

    public void debug(String msg){
        if (level >=DEBUG){
            log(msg,null,DEBUG);
        }
    }

    public void debug(String msg,Throwable t){
        if (level >=DEBUG){
            log(msg,t,DEBUG);
        }
    }

    /**
     * Synchronized so lines from different threads reach writeMsg one at a time. An INFO message
     * from thread main looks like [INFO] [main] [date] : text, and a throwable's toString follows
     * on its own line.
     */
    protected synchronized void log(String msg,Throwable t,int level){
		StringBuffer out = new StringBuffer("[");
        out.append(headers[level-1]);
		out.append("] [");
        out.append(Thread.currentThread().getName());
		out.append("] [");
        out.append(new Date().toString());
		out.append("] : ");
		out.append(msg);
		if (t!=null){
			out.append('\n');
			out.append(t.toString());
		}
		out.append('\n');
        try{
            writeMsg(out.toString());
        }catch(IOException e){        	
        	// Write failures are reported on System.err and never reach the caller.
        	e.printStackTrace();
            System.err.println("Logger: Failed to write message ...."+e.getMessage());
        }
    }


    protected abstract void writeMsg(String msg) throws IOException;

    abstract void terminate();

    public final void _terminate(){
        terminate();
        _logger = null ;
    }
}
