/*
 * Background writer that appends log lines queued by pushLog to one file per day, inside one
 * folder per month under the base path. A semaphore counts queued lines, so run blocks while
 * nothing is waiting. A separate lock guards the list itself. Each wake-up moves a batch of lines
 * out under the lock, writes them without holding it, and then takes the extra permits for the
 * lines it took. The open FileWriter is kept across batches and reopened only when the day's file
 * path changes.
 */
package com.quaranex.logger;

import com.quaranex.common.SmsUtils_sdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

public class LoggerThread extends Thread
{
    /**
     * Tested only at the top of the loop. A thread blocked waiting for a line stops only after one
     * more line is pushed.
     */
    private volatile boolean m_bExitThread = false;

    private String m_sLogPath;

    private LinkedList<String> m_lstLog;
    private ReentrantLock m_lockLog;
    private Semaphore m_semLog;

    private String m_sLineSeparator;

    /**
     * The batch loop continues while the count is at most this value, so one batch holds up to 11
     * lines. With 15 lines queued, 11 are taken and 4 wait for the next pass.
     */
    private int m_iMaxHandleCount;

    public LoggerThread(String _sLogPath)
    {
        m_sLogPath = _sLogPath;

        m_lstLog = new LinkedList<String>();
        m_lockLog = new ReentrantLock();
        m_semLog = new Semaphore(0);

        m_sLineSeparator = System.getProperty("line.separator");
        m_iMaxHandleCount = 10;
    }

    public void exitThread()
    {
        m_bExitThread = true;
    }

    public void pushLog(String _sLog)
    {
        try
        {
            m_lockLog.lock();
            m_lstLog.addLast(_sLog);
        }
        finally
        {
            m_lockLog.unlock();
        }
        // One permit is released per line, outside the lock. The permit count therefore tracks the
        // number of queued lines.
        m_semLog.release();
    }

    @Override
    public void run()
    {
        String sLastLogFullFilePath = null;
        FileWriter fw = null;
        while (m_bExitThread == false)
        {
            //没有日志时堵塞
            m_semLog.acquireUninterruptibly();

            LinkedList<String> lstLog = null;
            int iCount = 0;
            try
            {
                m_lockLog.lock();
                if (m_lstLog.isEmpty() == false)
                {
                    lstLog = new LinkedList<String>();
                    do
                    {
                        if (m_lstLog.isEmpty() == true)
                        {
                            break;
                        }
                        lstLog.addLast(m_lstLog.removeFirst());
                        ++iCount;
                    } while (iCount <= m_iMaxHandleCount);
                }
            }
            finally
            {
                m_lockLog.unlock();
            }

            // One permit was already used by the blocking acquire, so a batch of N lines takes N-1
            // more. Every taken line released a permit, so this never waits for long. It keeps the
            // count from running ahead of the queue and causing empty wake-ups.
            if (iCount > 1)
            {
                //一并取出的日志所对应的信号量也要消耗掉
                m_semLog.acquireUninterruptibly(iCount - 1);
            }

            // The list is null when the queue was already empty on wake-up.
            if (lstLog == null)
            {
                continue;
            }

            // The file and folder names are rebuilt for every batch. The first batch after
            // midnight therefore lands in the new day's file, and in the new month's folder.
            String sLogFileName = new StringBuilder(SmsUtils_sdk.getNowDateString()).append(".log").toString();
            String sLogFilePath = new StringBuilder(m_sLogPath).append(SmsUtils_sdk.getNowYMString()).append("/")
                    .toString();
            File fileLogPath = new File(sLogFilePath);
            if (fileLogPath.exists() == false)
            {
                fileLogPath.mkdirs();
            }

            String sLogFullFilePath = new StringBuilder(sLogFilePath).append(sLogFileName).toString();

            try
            {
                // On the first batch the last path is null, so the comparison fails and the file
                // is opened. It is opened in append mode, so restarts add to the same day's file.
                if (sLogFullFilePath.equalsIgnoreCase(sLastLogFullFilePath) == false)
                {
                    if (fw != null)
                    {
                        fw.close();
                    }
                    fw = new FileWriter(sLogFullFilePath, true);
                    sLastLogFullFilePath = sLogFullFilePath;
                }
                if (lstLog != null)
                {
                    for (String sLog : lstLog)
                    {
                        fw.write(sLog);
                        fw.write(m_sLineSeparator);
                    }
                    // Flushing after each batch puts lines on disk without closing the writer.
                    fw.flush();
                }
            }
            catch (IOException e)
            {
            }
        }

        // Reached only after exitThread. The writer still open from the last batch is closed here.
        if (fw != null)
        {
            try
            {
                fw.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
