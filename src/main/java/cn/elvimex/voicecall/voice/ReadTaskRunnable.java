package cn.elvimex.voicecall.voice;

final class ReadTaskRunnable implements Runnable {
    final TextReadManager owner;
    private int           readRetryTime;
    private ReadTask      task;

    public ReadTaskRunnable(TextReadManager owner, ReadTask task) {
        this.owner = owner;
        this.task = task;
        this.readRetryTime = 0;
    }

    @Override
    public final void run() {
        try {
        	// Marks the manager busy before speaking, so scheduleRead treats this task as running
        	// even before onStart. A failure to speak is reported as the task's error.
        	owner.busy = true;
        	
        	switch (readRetryTime) {
        	case 0:
        	    try {
        	        if (owner.ttsEngine == null) {
        	        	// Created lazily on first use on the handler's thread, then reused.
        	        	owner.ttsEngine = new TtsEngine(owner.context, owner);
        	        }
        	        
        	        owner.ttsEngine.speak((String)task.getFirst());
        	    } catch (Exception ex) {
        	        ex.printStackTrace();
        	        // Any failure here, including non-String text, sets AppConfig.speed to 0.
        	        AppConfig.speed = 0;
        	        owner.onError(String.valueOf(ex));
        	    }
        	    break;
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
