/*
 * Keeps one shared, eagerly built registry that maps an SMS type string to a writer and,
 * separately, to a reader. Callers register with push and look up with pop. Pop only reads the
 * entry and leaves it in place, so repeated pops return the same instance. Each map has its own
 * lock, so writer and reader operations never wait on each other.
 */
package com.quaranex.modulefactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class SmsFactory {

    private ReentrantLock m_WriterLock = new ReentrantLock();
    private ReentrantLock m_ReaderLock = new ReentrantLock();

    private ConcurrentHashMap<String,IsmsWriter> m_lstWriterInstance;
    private ConcurrentHashMap<String,IsmsReader> m_lstReaderInstance;
    IsmsWriter  iWriter = null;
    IsmsReader  iReader = null;

    private SmsFactory() {
        m_lstWriterInstance = new ConcurrentHashMap<>();
        m_lstReaderInstance = new ConcurrentHashMap<>();
    }
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static SmsFactory m_instance = new SmsFactory();
    public static SmsFactory getInstance() {
        return m_instance;
    }

    /**
     * Registering a type again replaces its earlier writer. A null type or writer makes
     * ConcurrentHashMap throw NullPointerException, and the finally still unlocks.
     */
    public void pushWriterInstance(String sSmsType,IsmsWriter  oIsmsWriter){
        try {
            m_WriterLock.lock();
            m_lstWriterInstance.put(sSmsType,oIsmsWriter);
        }finally {
            m_WriterLock.unlock();
        }
    }

    public IsmsWriter popWriterInstance(String sSmsType){
        IsmsWriter oIsmsWriter = null;
        try {
            m_WriterLock.lock();
            // The containsKey and get run under the same lock, so a push for this type cannot land
            // between them; an unknown type yields null.
            if(m_lstWriterInstance.containsKey(sSmsType)) {
                oIsmsWriter = m_lstWriterInstance.get(sSmsType);
            }
        }finally {
            m_WriterLock.unlock();
        }
        return oIsmsWriter;
    }

    public void pushReaderInstance(String sSmsType,IsmsReader  oIsmsReader){
        try {
            m_ReaderLock.lock();
            // Registering a type again replaces its earlier reader, and null arguments throw as in
            // the writer map.
            m_lstReaderInstance.put(sSmsType,oIsmsReader);
        }finally {
            m_ReaderLock.unlock();
        }
    }

    public IsmsReader popReaderInstance(String sSmsType){
        IsmsReader oIsmsReader = null;
        try {
            m_ReaderLock.lock();
            // As with writers, the entry stays registered and a missing type returns null.
            if(m_lstReaderInstance.containsKey(sSmsType)) {
                oIsmsReader = m_lstReaderInstance.get(sSmsType);
            }
        }finally {
            m_ReaderLock.unlock();
        }
        return oIsmsReader;
    }
}
