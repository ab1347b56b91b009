package SelvaVik;

import java.util.ArrayList;

/**
 * Listeners are called on the timer's own thread, not on the Swing event thread.
 */
public class RefreshTimer implements Runnable { // not a singleton
    
    private int m_Milliseconds;
    private boolean m_Stop;
    
    private Thread m_ThreadTimer;
    private final Object m_SyncTimer;
    
    private ArrayList<RefreshTimer_Listener> m_RefreshTimer_Listeners;
    private RefreshTimer m_SelfReference;
    private final Object m_SyncListeners;
    
    public interface RefreshTimer_Listener {
        public void eventRefreshTimer(RefreshTimer p_RefreshTimer);
    };
    
    /**
     * The timer is created stopped; start() must be called.
     */
    public RefreshTimer(int p_Milliseconds) {
        m_SyncTimer = new Object();
        m_SyncListeners = new Object();
        initMembers();
        
        m_SelfReference = this;
        m_Milliseconds = p_Milliseconds;
    }
    
    private void initMembers() {
       m_RefreshTimer_Listeners = new ArrayList<RefreshTimer_Listener>(); 
       m_Stop = false;
    }
    
    public void close() {
        stop();
        
        synchronized (m_SyncListeners) {
            m_RefreshTimer_Listeners.clear();
        }
    }
    
    public void start() {
        // Negative periods are refused. Zero is accepted, and the timer then notifies back to back
        // without waiting.
        if (m_Milliseconds<0) return;
        
        synchronized (m_SyncTimer) {
            // Only one timer thread is started; calling start again while it runs does nothing.
            // A thread that a listener's exception ended is started anew.
            if (m_ThreadTimer==null || !m_ThreadTimer.isAlive()) {
                m_Stop = false;
                m_ThreadTimer = new Thread(this);
                m_ThreadTimer.start();
            }
        }
    }
    
    /**
     * Sets the flag and wakes the waiting thread. It does not wait for the thread to end.
     */
    public void stop() {
        if (m_Stop==true) return;
        
        synchronized (m_SyncTimer) {
            m_Stop = true;
            m_SyncTimer.notifyAll();
            m_ThreadTimer = null;
        }
    }
    
    public boolean isRunning() {
        synchronized (m_SyncTimer) {
            if (m_ThreadTimer!=null && m_ThreadTimer.isAlive() && !m_Stop) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Changing the period stops the timer; it must be started again.
     */
    public void setRefreshTime(int p_Milliseconds) {
        stop();
        
        m_Milliseconds = p_Milliseconds;
    }
    
    /**
     * Derived from nanoTime, so only differences between calls mean anything. For example,
     * 2,500,000,000 ns gives 2500 ms.
     */
    public long getSystemTimeMilliseconds() {
        long longNanoSeconds = System.nanoTime();
        
        return (longNanoSeconds / 1000000);
    }
    
    @Override
    public void run() {
        long longWaitTime;
        long longWaitStart;
        // After stop() and a new start() another thread is the timer; this one then ends.
        Thread o_ThreadTimer = Thread.currentThread();
        
        while (!m_Stop) {
            synchronized (m_SyncTimer) {
                try {
                    longWaitTime = m_Milliseconds;
                    
                    // wait might return early: wait again until timer over
                    while (longWaitTime>0 && !m_Stop && m_ThreadTimer==o_ThreadTimer) {
                        // Wait time is measured on the monotonic clock, so wall-clock changes do
                        // not alter it. For example, a 1000 ms period woken after 300 ms waits
                        // another 700 ms.
                        longWaitStart = System.nanoTime() / 1000000;
                        m_SyncTimer.wait(longWaitTime);
                        
                        // calc remaining wait time
                        longWaitTime -= (System.nanoTime() / 1000000) - longWaitStart;
                    }
                } catch (Exception e) {
                    // do nothing
                }
                
                // Listeners run while m_SyncTimer is held, so stop() blocks until the current
                // round of notifications finishes.
                if (!m_Stop && m_ThreadTimer==o_ThreadTimer) {
                    notifyTimer();
                } else {
                    break; // while (!m_Stop)
                }
            }
        }
    }
    
    public void addRefreshTimerListener(RefreshTimer_Listener p_RefreshTimer_Listener) {
        if (p_RefreshTimer_Listener==null) return;
        
        synchronized (m_SyncListeners) {
            if (m_RefreshTimer_Listeners.contains(p_RefreshTimer_Listener)==true) return;

            m_RefreshTimer_Listeners.add(p_RefreshTimer_Listener);
        }
    }
    
    public void removeRefreshTimerListener(RefreshTimer_Listener p_RefreshTimer_Listener) {
        if (p_RefreshTimer_Listener==null) return;
        
        synchronized (m_SyncListeners) {
            if (m_RefreshTimer_Listeners.contains(p_RefreshTimer_Listener)==false) return;

            m_RefreshTimer_Listeners.remove(p_RefreshTimer_Listener);
        }
    }
    
    private void notifyTimer() {
        ArrayList<RefreshTimer_Listener> o_RefreshTimer_Listeners;
        RefreshTimer_Listener o_RefreshTimer_Listener;
        
        synchronized (m_SyncListeners) {
            if (m_RefreshTimer_Listeners==null)return;
            if (m_RefreshTimer_Listeners.size()<=0) return;
            
            // copy the list, because a listener can add or remove listeners while being notified
            o_RefreshTimer_Listeners = new ArrayList<RefreshTimer_Listener>(m_RefreshTimer_Listeners.size());
            o_RefreshTimer_Listeners.addAll(m_RefreshTimer_Listeners);
        }
        
        for (int intListener=0; intListener<o_RefreshTimer_Listeners.size(); intListener++) {
            o_RefreshTimer_Listener = o_RefreshTimer_Listeners.get(intListener);
            // notifyTimer is called outside the try, so an exception from a listener ends the
            // timer thread; isRunning then reports false and start starts a new one.
            o_RefreshTimer_Listener.eventRefreshTimer(m_SelfReference);
        }
        
        o_RefreshTimer_Listeners.clear();
    }
}
