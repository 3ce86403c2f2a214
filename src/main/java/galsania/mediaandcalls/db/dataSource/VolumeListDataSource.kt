/*
 * Contract for volume storage, exposing every operation as an Observable so callers need not know
 * Room's Single or Completable types.
 */
package galsania.mediaandcalls.db.dataSource

import io.reactivex.Observable
import galsania.mediaandcalls.db.dao.VolumeControllerEntity

interface VolumeListDataSource {

    fun getAllVolumes():Observable<List<VolumeControllerEntity>>
    fun insertAllVolumes(volumes:List<VolumeControllerEntity>): Observable<String>
    fun updateVolume(volume: VolumeControllerEntity) : Observable<String>
}
