/*
 * Feeds volume controller rows from a Room-backed data source to the UI: getAllVolumes loads them
 * on a new thread and publishes the list through volumeList, while updateVolume writes one entry
 * and logs the emitted string.
 */
package galsania.mediaandcalls.viewModels;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import galsania.mediaandcalls.App;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;
import galsania.mediaandcalls.db.dataSource.RoomVolumeListDataSource;

public class MainViewModel extends ViewModel {

    RoomVolumeListDataSource dataSource;

    public MainViewModel() {
        // The DAO comes from the app-wide database, so App's instance must exist before this
        // ViewModel is built.
        dataSource = new RoomVolumeListDataSource(App.getInstance().getVolumeDataBase().volumeControllerDao());
    }

    public MutableLiveData<List<VolumeControllerEntity>> volumeList = new MutableLiveData<>();


    /**
     * Observers see the list only after the load finishes, and setValue is called on the main
     * thread.
     */
    public void getAllVolumes() {
        dataSource.getAllVolumes()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(volumeControllerEntities -> volumeList.setValue(volumeControllerEntities));
    }

    public void updateVolume( VolumeControllerEntity volumeControllerEntity) {
       // Each update starts its own thread.
       dataSource.updateVolume(volumeControllerEntity)
               .subscribeOn(Schedulers.newThread())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(s -> {Log.d("mylog", s);});
    }


}
