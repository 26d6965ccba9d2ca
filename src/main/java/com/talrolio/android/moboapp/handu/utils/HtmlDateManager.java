/*
 * Keeps a map from int index to Date in the app-private file "datelist.txt" using Java object
 * serialization. Nothing is cached between calls: each getDate or setDate reads the whole map
 * again through getDateMap, and setDate then writes the whole map back with writeDateMap. When the
 * file is missing or cannot be read, the map is treated as empty.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;

public class HtmlDateManager
{

    Context context;

    public HtmlDateManager(Context context)
    {
        this.context = context;
    }

    public Date getDate(int index)
    {
        // The map is reread on every call, so this returns null both when the index has no entry
        // and when the file could not be read.
        HashMap<Integer, Date> dateMap = getDateMap();
        Date date = dateMap.get(index);
        return date;
    }

    public void setDate(int index, Date date)
    {
        HashMap<Integer, Date> dateMap = getDateMap();
        // put replaces any earlier date for the same index. If the read above failed, the map is
        // empty, so the file is rewritten holding only this entry.
        dateMap.put(index, date);
        writeDateMap(dateMap);
    }

    private HashMap<Integer, Date> getDateMap()
    {
        HashMap<Integer, Date> map = new HashMap<Integer, Date>();
        try
        {
            // Before the first setDate the file does not exist; the FileNotFoundException is
            // caught below and the empty map from the line above is returned.
            FileInputStream fis = context.openFileInput("datelist.txt");
            ObjectInputStream ois = new ObjectInputStream(fis);
            map = (HashMap<Integer, Date>)ois.readObject();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (StreamCorruptedException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // readObject can return null when the stream holds a null object, so this check keeps
            // callers from ever getting a null map.
            if (map == null)
            {
                map = new HashMap<Integer, Date>();
            }
        }
        return map;
    }

    private void writeDateMap(HashMap<Integer, Date> map)
    {
        ObjectOutputStream os = null;
        try
        {
            // MODE_PRIVATE replaces the previous file contents, which is why the caller must pass
            // the complete map.
            FileOutputStream fos = context.openFileOutput("datelist.txt", Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(map);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Flushing and closing here also runs when writeObject throws, so the stream is
            // released on the failure path too.
            if (os != null)
            {
                try
                {
                    os.flush();
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
