package com.norrenix;

import java.util.HashSet;
import java.util.LinkedList;

/*----------------
 * 
 * Background load task queue (singleton)
 * 
 *---------------*/
public class X570____BackGroundImageLoader implements Runnable {

	/*----------
	 * 
	 * Singleton access; starts the worker thread on first use
	 * 
	 *---------*/
	private 	static X570____BackGroundImageLoader instance = null;
	static X570____BackGroundImageLoader getInstance()
	{
		// The check is not synchronized, so only one thread should make the first call or two
		// workers may start.
		if(instance==null){
			instance = new X570____BackGroundImageLoader();
			instance.getThread().start();
		}
		return instance;
	}
	
	/*---------
	 * 
	 * Fields
	 * 
	 *--------*/
	private final LinkedList<Runnable> tasklist;
	/**
	 * Mirrors the queue so a task already waiting or running is not queued again; a task may be
	 * queued anew once it has finished.
	 */
	private final HashSet<Runnable> taskset = new HashSet<Runnable>();
	private final Thread thread;
	
	public Thread getThread()
	{
		return thread;
	}
	
	
	/*-----------
	 * 
	 * private constructor
	 * 
	 *----------*/
	private X570____BackGroundImageLoader()
	{
		tasklist = new LinkedList<Runnable>();
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
	}
	
	/*-----------
	 * 
	 *  Add a task unless it is already queued
	 * 
	 *----------*/
	public void addTask(Runnable r)
	{
		synchronized(tasklist){
			if(!taskset.contains(r)){
				taskset.add(r);
				tasklist.add(r);
			}
		}
	}
	
	public void addTaskFirst(Runnable r)
	{
		synchronized(tasklist){
			if(!taskset.contains(r)){
				taskset.add(r);
				tasklist.addFirst(r);
			}
		}
	}
	
	/*-----------
	 * 
	 *  Worker loop
	 * 
	 *----------*/
	static int doneCount = 0;
	@Override
	public void run()
	{
		try{
		Thread.sleep(2000);
		while(true){
			// The emptiness check runs outside the lock, but removal happens under it, and only
			// this thread removes tasks.
			if(tasklist.isEmpty()) Thread.sleep(77);
			else{
				
				Runnable r;
				int restTask=0;
				synchronized(tasklist){
					r = tasklist.remove();
					restTask = taskset.size();
				}
				
				System.out.println("background loading image...(done:"+(++doneCount)+"  rest: "+restTask+")");
				// The task runs outside the lock so producers can queue work while it executes; a
				// task that fails is reported and dropped, and the worker goes on.
				try{
					r.run();
				}catch(RuntimeException e){
					e.printStackTrace();
				}
				
				synchronized(tasklist){
					// The task stays in the set until it finishes, so duplicates are refused even
					// while it is running.
					taskset.remove(r);
				}
				
			}
			Thread.sleep(71);
		}
		}catch(InterruptedException e){}
	}
	
}
