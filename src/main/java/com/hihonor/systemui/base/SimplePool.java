package com.hihonor.systemui.base;

/**
 *  SimplePool, a fixed-size object pool backed by an array.
 */
public final class SimplePool<T> implements Pool<T> {
    private final Object[] pool;
    private int size;

    /**
     * SimplePool constructor.
     */
    public SimplePool() {
        // Fixed capacity of 40. The array never grows, and release returns false once it is full.
        int size1 = 40;
        this.pool = new Object[size1];
    }

    /**
     * Acquire pool data,if there are no object ,will return null
     */
    @SuppressWarnings("unchecked")
    public T acquire() {
        if (this.size <= 0 || this.size > this.pool.length) {
            return null;
        }
        // Last in, first out: the most recently released instance is handed out first, and its
        // slot is cleared.
        final int lastPooledIndex = this.size - 1;
        Object instance = this.pool[lastPooledIndex];
        this.pool[lastPooledIndex] = null;
        this.size--;
        return (T) instance;
    }

    /**
     * release pool data.
     */
    public boolean release(T instance) {
        // Identity check over every slot, so releasing the same instance twice stores it only
        // once.
        for (Object obj : this.pool) {
            if (obj == instance) {
                SystemUiHelper.logInfo("SimplePool", "Already in the pool!");
                return true;
            }
        }
        if (this.size < this.pool.length) {
            this.pool[this.size] = instance;
            this.size++;
            return true;
        }
        return false;
    }
}
