package common;

// A board whose alarms AlarmTask polls into Mux.alarmMem and shows.
public interface AlarmInterface {
    void processAlarms();
}
