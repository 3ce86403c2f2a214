/*
 * Adapts the DAO's Single and Completable results into Observables. Each write emits the string
 * "success" once it completes.
 */
package galsania.mediaandcalls.db.dataSource

import io.reactivex.Observable
import galsania.mediaandcalls.db.dao.VolumeControllerEntity
import galsania.mediaandcalls.db.dao.VolumeListDao

class RoomVolumeListDataSource(val volumeListDao: VolumeListDao) : VolumeListDataSource {
    /**
     * andThen subscribes to the "success" Observable only after the insert completes, so a failed
     * insert emits the error and never emits "success".
     */
    override fun insertAllVolumes(volumes: List<VolumeControllerEntity>): Observable<String> =
        volumeListDao.insertAllVolumes(volumes).andThen(
            Observable.just("success")
        )


    override fun getAllVolumes(): Observable<List<VolumeControllerEntity>> =
        volumeListDao.getAllVolumes().toObservable()

    override fun updateVolume(volume: VolumeControllerEntity): Observable<String> =
        volumeListDao.updateVolume(volume).andThen(
            Observable.just("success")
        )

}
