/*
 * Static logger that drops messages below a minimum level and writes the rest as
 * "[LEVEL][time]text". Output goes to the console, to a background file-writing thread, or to
 * both, chosen by a bit mask. init must run before logging. A second call returns false and
 * changes nothing, since the first call's settings stay in force.
 */
package com.quaranex.logger;

import com.quaranex.common.SmsUtils_sdk;

import java.io.File;

public final class Logger
{
    static public enum ELogLevel
    {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        FATAL
    }

    static private boolean m_bInit = false;

    static private ELogLevel m_eLogLevel = ELogLevel.INFO;
    /**
     * Output bit mask: 1 writes to the console, 2 writes to files, and 3 does both.
     */
    static private int m_iLogOutput = 1;
    static private String m_sLogPath;
    static private LoggerThread m_thdLogger;

    static public boolean init(String _sLogLevel, int _iLogOutput)
    {
        if (m_bInit == true)
        {
            return false;
        }

        // The flag is set before the level is parsed. If the parse throws, any later init call
        // still returns false.
        m_bInit = true;
        // valueOf matches enum names exactly after upper-casing and trimming, so " warn" becomes
        // WARN. An unknown name throws IllegalArgumentException.
        m_eLogLevel = ELogLevel.valueOf(_sLogLevel.toUpperCase().trim());
        m_iLogOutput = _iLogOutput;
        // The file thread is created only under bit 2, and _log pushes to it only under the same
        // bit. The thread therefore exists whenever it is used.
        if ((m_iLogOutput & 2) == 2)
        {
            try
            {
                String sLogPath = "./log/";
                File fileLogPath = new File(sLogPath);
                if (fileLogPath.exists() == false)
                {
                    // mkdir creates only the last directory level, relative to the working
                    // directory.
                    fileLogPath.mkdir();
                }
                m_sLogPath = sLogPath;
            }
            catch (Exception e)
            {
                return false;
            }
            m_thdLogger = new LoggerThread(m_sLogPath);
            m_thdLogger.start();
        }
        return true;
    }

    static public void debug(String _sLog)
    {
        _log(ELogLevel.DEBUG, _sLog);
    }

    static public void info(String _sLog)
    {
        _log(ELogLevel.INFO, _sLog);
    }

    static public void warning(String _sLog)
    {
        _log(ELogLevel.WARN, _sLog);
    }

    static public void error(String _sLog)
    {
        _log(ELogLevel.ERROR, _sLog);
    }

    static public void fatal(String _sLog)
    {
        _log(ELogLevel.FATAL, _sLog);
    }

    static private void _log(ELogLevel _eLogLevel, String _sLog)
    {
        // compareTo follows declaration order. With the level set to WARN, the WARN, ERROR and
        // FATAL messages pass, while DEBUG and INFO are dropped.
        if (m_eLogLevel.compareTo(_eLogLevel) <= 0)
        {
            String sLog = new StringBuilder("[").append(_eLogLevel.toString()).append("][")
                    .append(SmsUtils_sdk.getNowTimeString()).append("]").append(_sLog).toString();
            if ((m_iLogOutput & 1) == 1)
            {
                System.out.println(sLog);
            }
            if ((m_iLogOutput & 2) == 2)
            {
                m_thdLogger.pushLog(sLog);
            }
        }
    }
}
