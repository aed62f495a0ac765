/*
 * Stores Java-serialized objects on disk through DiskLruCache, keyed by a hash of a caller string.
 * addCache serializes an object into memory and writes it as the single value of its entry;
 * getCache and getCacheforAlbum read that value back and deserialize it; removeCache deletes the
 * entry. All four methods convert the key with hashKeyForDisk, so a given string always maps to
 * the same entry name. Each method that reaches the disk is synchronized on the class and opens,
 * uses and closes its own DiskLruCache, so no cache handle outlives a call.
 */
package com.garnonia.mo.client.commons.utils;

import com.garnonia.lib.androidtools.util.lru.DiskLruCache;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.ProRestartUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 基于DiskLruCache的持久化缓存库 <br/>
 * 它的使用只需要关心键值对即可，不必考虑读写问题。
 */
public class ComDiskCacheUtil {

    /**
     * 当前应用版本
     */
    public static int DISK_CACHE_VERSION = 1;
    
    /**
     * 每个key对应的value个数
     */
    public static int VALUE_COUNT = 1;
    
    /**
     * 硬盘缓存的最大空间
     */
    public static int DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024;

    /**
     * 添加自定义对象持久缓存
     * @param key Object的唯一标识
     * @param obj 需要持久缓存的对象
     */
    public static synchronized void addCache(String key, Object obj) {
    	// A null object returns before the cache is opened, so an earlier entry under the same key
    	// is left unchanged.
    	if (obj == null) {
            return;
        }
    	
		// Objects that ProRestartUtil.isSerializable rejects stop here with an unchecked
		// exception, before any file is touched.
		if (!ProRestartUtil.isSerializable(obj)) {
			throw new RuntimeException("艹你妹的,你他妈竟然不序列化?它是"+obj.getClass().getSimpleName());
		}
		
        OutputStream os = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        DiskLruCache diskLruCache = null;

        try {
            // The directory is "diskCache" under the app storage dir, opened with the same
            // version, value count and size limit used by getCache and removeCache.
            diskLruCache = DiskLruCache.open(new File(FileUiUtil.getAppStorageDir
                    (MoEnvironment.getInstance().getContext()) + File.separator + "diskCache"), DISK_CACHE_VERSION,
                    VALUE_COUNT, DISK_CACHE_MAX_SIZE);
            // VALUE_COUNT is 1, so index 0 used on the next line is the entry's only value slot.
            DiskLruCache.Editor edit = diskLruCache.edit(hashKeyForDisk(key));

            os = edit.newOutputStream(0);
            // The object is serialized completely into memory first and then copied into the entry
            // stream in one writeTo call.
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            baos.writeTo(os);
            // commit publishes the written value, and flush then writes the cache journal before
            // the cache is closed in finally.
            edit.commit();

            diskLruCache.flush();

        } catch (IOException e) {
            // An IOException is only printed; the method still returns normally and the caller
            // gets no signal that nothing was stored.
            e.printStackTrace();
        } finally {
            // Streams are closed from the object stream outward, and the cache itself is closed
            // last, after the entry stream it handed out.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回Object实例
     *
     * @param key 唯一标识
     * @return obj
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getCache(String key) {
        // Stays null when the key has no entry or reading fails, so callers get null in both
        // cases.
        Object object = null;

        File cacheDir = new File(FileUiUtil.getAppStorageDir(MoEnvironment.getInstance().
                getContext()) + File.separator + "diskCache");

        InputStream is = null;
        ObjectInputStream ois = null;
        DiskLruCache diskLruCache = null;

        try {
            diskLruCache = DiskLruCache.open(cacheDir, DISK_CACHE_VERSION, VALUE_COUNT, DISK_CACHE_MAX_SIZE);
            // get returns null when nothing is stored under the hashed key, which skips the read
            // below.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(hashKeyForDisk(key));

            if (snapshot != null) {
                is = snapshot.getInputStream(0);
                ois = new ObjectInputStream(is);
                // The cast to T happens only on return and is unchecked, so a wrong type shows up
                // as a ClassCastException at the caller's assignment, not here.
                object = ois.readObject();
            }

        } catch (IOException | ClassNotFoundException e) {
            // Both I/O errors and a class that can no longer be found are printed and turn into a
            // null result.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return (T) object;
    }

    /**
     * 从diskCache2目录返回Object实例
     *
     * @param key 唯一标识
     * @return obj
     */
    public static synchronized <T> T getCacheforAlbum(String key) {
    	Object object = null;
    	
    	// Same read path as getCache, but against a separate "diskCache2" directory with its own
    	// entries.
    	File cacheDir = new File(FileUiUtil.getAppStorageDir(MoEnvironment.getInstance().
    			getContext()) + File.separator + "diskCache2");
    	
    	InputStream is = null;
    	ObjectInputStream ois = null;
    	DiskLruCache diskLruCache = null;
    	
    	try {
    		diskLruCache = DiskLruCache.open(cacheDir, DISK_CACHE_VERSION, VALUE_COUNT, DISK_CACHE_MAX_SIZE);
    		DiskLruCache.Snapshot snapshot = diskLruCache.get(hashKeyForDisk(key));
    		
    		if (snapshot != null) {
    			is = snapshot.getInputStream(0);
    			ois = new ObjectInputStream(is);
    			object = ois.readObject();
    		}
    		
    	} catch (IOException | ClassNotFoundException e) {
    		e.printStackTrace();
    	} finally {
    		if (is != null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		if (ois != null) {
    			try {
    				ois.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		if (diskLruCache != null) {
    			try {
    				diskLruCache.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	return (T) object;
    }

    /**
     * 移除指定键的缓存
     *
     * @param key DiskCache Entry
     */
    public static synchronized void removeCache(String key) {
        File cacheDir = new File(FileUiUtil.getAppStorageDir(MoEnvironment.getInstance().
                getContext()) + File.separator + "diskCache");

        DiskLruCache diskLruCache = null;
        try {
            diskLruCache = DiskLruCache.open(cacheDir, DISK_CACHE_VERSION, VALUE_COUNT, DISK_CACHE_MAX_SIZE);
            // The boolean result of remove is ignored, so a missing key and a removed one look the
            // same to the caller.
            diskLruCache.remove(hashKeyForDisk(key));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 使用MD5将key转换为十六进制字符串，MD5不可用时退回到key的hashCode。
     *
     * @param key
     * @return 一个合法的DiskLruCache的Key
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 yields 16 bytes, so every key becomes 32 lowercase hex characters; the bytes
            // come from the platform default charset and a null key throws NullPointerException.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal hashCode, which can start with a minus sign, for example
            // "-1234".
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 将字节数组转换为十六进制字符串。
     *
     * @param bytes
     * @return
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255: byte -1 becomes "ff", and byte 10
            // becomes "a", which the check below pads to "0a" so every byte gives two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
