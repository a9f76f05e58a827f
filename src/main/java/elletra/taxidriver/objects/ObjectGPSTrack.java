/*
 * Holds one taximeter track: its identifiers, times, distances and separate fare components, plus
 * text built for display. The fare is read back either as a stored meter total or as the sum of
 * its components. Which one depends on whether the track belongs to an order and on the
 * calculation mode of VarApplication.lastOrder. Several methods read shared application state in
 * VarApplication (the last order, order zones, the tariff and tracker data sources, main
 * settings), so their results follow that state and not only this object's fields. setTarif_cost
 * and setTarif_cost_id depend on the order in which they are called, as noted at each.
 */
package elletra.taxidriver.objects;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ObjectGPSTrack {


    private int id;
    /**
     * Tariff whose boarding cost sets a floor for start_cost; it stays null unless one of the two
     * tariff setters supplies it.
     */
    private ObjectTarifCost tarif_cost; //Тариф

    /**
     * A value above 0 marks the track as bound to an order, which getSumCost and
     * getStatusOrderText both check.
     */
    private int order_id = 0; //ИД заказа с сервера
    private String system_track_id = "0"; //ИД трека от системы
    private int tarif_cost_id = 0; //Ид тарифа с сервера
    private int tarif_id = 0; //Ид тарифа с сервера
    private int car_id = 0; //Ид автомобиля
    private int driver_id = 0; //Ид водилы

    private int order_status = 0;

    private int track_status = 0; //статус трека, см. getStatusText

    /**
     * Held in seconds, since toString multiplies it by 1000 to build a Date.
     */
    private long start_time = 0; //время начала
    private long end_time = 0; //время конца
    private long road_time = 0; //время в пути
    private long wait_time = 0; //время ожидания
    /**
     * Shown through Utils.formatSeconds in toString, so it is kept in seconds.
     */
    private long all_time = 0; // весь трек это время
    private long speed_avg = 0; //Средняя скорость
    private long max_speed = 0; //Максимальная скорость

    /**
     * Displayed with a km suffix in toString.
     */
    private double distance = 0; //общее расстояние
    private double distance_gorod = 0;
    private double distance_zagorod = 0;

    private double cost_tax = 0;
    /**
     * Meter total: getSumCost returns it in place of the component sum when the last order's mode
     * is 0, and toString always displays it.
     */
    private double cost = 0;
    private double start_cost = 0;
    private double zones_cost = 0;
    private double add_cost = 0;
    private double add_btn_cost = 0;
    private double back_cost = 0;
    private double wait_cost = 0;
    private double road_cost = 0;
    /**
     * action_cost and bn_cost are deductions: getSumCost subtracts them, while getSumTax leaves
     * them out entirely.
     */
    private double action_cost = 0;
    private double bn_cost = 0;

    private int sended = 0; //0-не отправлен, 1 отправлен, 2 текущий трек, 3 суммарный трек

    private int counter = 0;

    /**
     * Empty until a track is built; toString uses the emptiness to choose between a point count
     * and a "track built" line.
     */
    private String geometry = "";

    public double getDistance_gorod() {
        return distance_gorod;
    }

    public void setDistance_gorod(double distance_gorod) {
        this.distance_gorod = distance_gorod;
    }

    public double getDistance_zagorod() {
        return distance_zagorod;
    }

    public void setDistance_zagorod(double distance_zagorod) {
        this.distance_zagorod = distance_zagorod;
    }

    public double getBn_cost() {
        return bn_cost;
    }

    public void setBn_cost(double bn_cost) {
        this.bn_cost = bn_cost;
    }

    public double getAction_cost() {
        return action_cost;
    }

    public void setAction_cost(double action_cost) {
        this.action_cost = action_cost;
    }

    public ObjectTarifCost getTarif_cost() {
        return tarif_cost;
    }

    /**
     * Only ever raises start_cost, never lowers it. With start_cost 50 and a boarding cost of 80
     * it becomes 80; with 100 it stays 100. A later setStart_cost call overwrites this floor, so
     * call that setter first.
     */
    public void setTarif_cost(ObjectTarifCost tarif_cost) {
        this.tarif_cost = tarif_cost;

        if (tarif_cost != null) {
            //если стоимость посадки больше чем текущая - поправим стоимость посадки
            if (start_cost<tarif_cost.getPosadka_cost())
                start_cost= tarif_cost.getPosadka_cost();
        }
    }

    public double getCost_tax() {
        return cost_tax;
    }

    public void setCost_tax(double cost_tax) {
        this.cost_tax = cost_tax;
    }

    /**
     * Meter mode applies only when all three hold: order_id is above 0, a last order exists and
     * its "thecity" flag is 0; otherwise the components are summed.
     */
    public double getSumCost() {
        if (order_id > 0) {
            if (VarApplication.lastOrder != null) {
                // A missing "thecity" key defaults to 1, which leads to the component sum.
                int thecity = VarApplication.lastOrder.get_data("thecity", 1); //Способ расчета
                if (thecity == 0) { //по счетчику
                    return cost;
                }

            }
        }
        // Example: start 100 + road 250 + wait 30 + zones 40 − action 20 − bn 0 = 400.
        return start_cost + add_cost + wait_cost + road_cost + add_btn_cost + back_cost-action_cost-bn_cost + zones_cost;

    }

    /**
     * Sums the add_summ strings of the shared order zone list. The result is only returned;
     * zones_cost is not updated by it, so a caller has to pass it to setZones_cost.
     */
    public double getZonesSumm() {
        int cnt = VarApplication.order_zones.size();
        double z_summ = 0;
        if (cnt > 0) {
            for (int i = 0; i < VarApplication.order_zones.size(); i++) {
                double tmp = 0;

                try {
                    // A zone whose value doesn't parse prints its stack trace and adds 0, so one
                    // bad entry doesn't stop the sum.
                    tmp = Double.parseDouble(VarApplication.order_zones.get(i).getAdd_summ());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                z_summ =z_summ+ tmp;
            }
        }
        return z_summ;
    }

    /**
     * Same components as getSumCost but without subtracting action_cost and bn_cost, and without
     * the meter branch; with the example above it gives 420.
     */
    public double getSumTax() {
        return start_cost + add_cost + wait_cost + road_cost + add_btn_cost + back_cost+zones_cost;

    }

    public double getAdd_cost() {
        return add_cost;
    }

    public double getZones_cost() {
        return zones_cost;
    }

    public void setAdd_cost(double add_cost) {
        this.add_cost = add_cost;
    }

    public void setZones_cost(double zones_cost) {
        this.zones_cost = zones_cost;
    }

    public double getStart_cost() {
        return start_cost;
    }

    public void setStart_cost(double start_cost) {
        this.start_cost = start_cost;
    }

    public String getSystem_track_id() {
        return system_track_id;
    }

    public void setSystem_track_id(String system_track_id) {
        this.system_track_id = system_track_id;
    }

    public double getWait_cost() {
        return wait_cost;
    }

    public void setWait_cost(double wait_cost) {
        this.wait_cost = wait_cost;
    }

    public double getRoad_cost() {
        return road_cost;
    }

    public void setRoad_cost(double road_cost) {
        this.road_cost = road_cost;
    }

    public void setTarif_id(int tarif_id) {
        this.tarif_id = tarif_id;
    }

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(int driver_id) {
        this.driver_id = driver_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getSpeed_avg() {
        return speed_avg;
    }

    public void setSpeed_avg(long speed_avg) {
        this.speed_avg = speed_avg;
    }

    public long getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(long max_speed) {
        this.max_speed = max_speed;
    }

    public String getGeometry() {
        return geometry;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public int getTarif_cost_id() {
        return tarif_cost_id;
    }

    /**
     * Fills tarif_cost from the tariff cost data source only when none is set yet, so a tariff set
     * earlier is kept even if the id changes.
     */
    public void setTarif_cost_id(int tarif_cost_id) {
        this.tarif_cost_id = tarif_cost_id;

        // This lookup assigns the field directly and skips setTarif_cost, so start_cost is not
        // raised to the boarding cost here; tarif_cost stays null if the data source returns none.
        if (tarif_cost == null) //если нулл, найдем стоимость из датсорсов
            tarif_cost = VarApplication.ds_tarif_cost.getTarif(String.valueOf(tarif_cost_id));


    }

    public int getSended() {
        return sended;
    }

    public int getCounter() {
        return counter;
    }

    public void setSended(int sended) {
        this.sended = sended;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getTarif_id() {
        return tarif_id;
    }

    public int getTrack_status() {
        return track_status;
    }

    public void setTrack_status(int track_status) {
        this.track_status = track_status;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getRoad_time() {
        return road_time;
    }

    public void setRoad_time(long road_time) {
        this.road_time = road_time;
    }

    public long getWait_time() {
        return wait_time;
    }

    public void setWait_time(long wait_time) {
        this.wait_time = wait_time;
    }

    public long getAll_time() {
        return all_time;
    }

    public void setAll_time(long all_time) {
        this.all_time = all_time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    /**
     * Maps track_status 0–5 to fixed labels: free run, meter running, paused, run to order,
     * waiting for client, and trip with client.
     */
    public String getStatusText() {
        String status_text = "";

        switch (track_status) {
            case 0:
                status_text = "Свободный пробег";
                break;
            case 1:
                status_text = "Таксометр запущен";
                break;
            case 2:
                status_text = "Приостановлен";
                break;
            case 3:
                status_text = "Пробег до заказа";
                break;
            case 4:
                status_text = "Ожидание клиента";
                break;
            case 5:
                status_text = "Поездка с клиентом";
                break;
            // An unknown status is shown as its number, so the result is never empty.
            default:
                status_text = String.valueOf(track_status);

        }

        return status_text;
    }


    public String getStatusOrderText() {
        if (order_id>0) {
            return "По заказу";
        } else {
            return "Без заказа";
        }
    }
    /**
     * Labels the given argument rather than the sended field, so callers pass the value they want
     * shown.
     */
    public String toSendedText(int sended) {
        String res="";
        switch (sended) {
            case 0:
                res ="Не отправлен";
                break;
            case 1:
                res ="Отправлен";
                break;
            case 2:
                res ="Текущий трек";
                break;
            case 3:
                res ="Суммарный трек";
                // Values outside 0–3 fall through and yield an empty string.
                break;
        }
        return res;
    }


    /**
     * Builds a multi-line summary whose content depends on track_status; it reads currency from
     * main settings and the point count from the tracker data source.
     */
    @Override
    public String toString() {
        Date datetime = new Date(start_time * 1000);
        SimpleDateFormat oSDF = new SimpleDateFormat("dd-MM-yy HH:mm");
        // The first pattern always shows two decimals (150 → "150.00"); the second drops trailing
        // zeros (12.5 → "12.5").
        DecimalFormat decimal = new DecimalFormat("###0.00");
        DecimalFormat decimal2 = new DecimalFormat("####.##");

        String add_atr="";
        // Without geometry, the number of points recorded so far for this track id is shown
        // instead.
        if (getGeometry().isEmpty())
            add_atr = "\nТочек создано: "+VarApplication.ds_tracker.getTrackerInfo(this.id);
        else
            add_atr="\nТрек построен";
        String tarif_name="не определен";

        // The name falls back to "not defined" when there is no data source or no tariff id, and
        // to "ID: n" when the id isn't found.
        if (VarApplication.ds_tarif !=null)
            if (tarif_id>0) {
                ObjectTarif tarif = VarApplication.ds_tarif.getTarif(tarif_id);
                if (tarif!=null)
                    tarif_name = tarif.getName();
                else
                    tarif_name = "ID: "+tarif_id;
            }


        // для прочих статусов текст пустой
        String track_text="";
        // Statuses 0 to 4 each have their own layout; status 5 and any other value produce an
        // empty string.
        switch (track_status) {
            case 0:
                // Free run is the only layout that shows the order number together with the
                // tariff, geometry line and send state.
                track_text=getStatusText()+" "+Utils.formatSeconds(all_time)+"\n"+ decimal2.format(distance) + " км - "+
                        decimal.format(cost) + " "
                        + VarApplication.ds_main_settings.getConf("currency", "")+
                        "\n№ заказа "+order_id+
                        " тариф "+tarif_name+add_atr+"\n"+toSendedText(sended);
                break;
            case 1:
                track_text=getStatusText()+" "+
                        Utils.formatSeconds(all_time)+"\n"+ decimal2.format(distance) + " км - "+
                        decimal.format(cost) + " "
                        + VarApplication.ds_main_settings.getConf("currency", "")+add_atr+"\n"+toSendedText(sended);
                break;
            // The paused layout shows the cost and tariff but not the send state.
            case 2:
                track_text=getStatusText()+" "+Utils.formatSeconds(all_time)+"\n"+ decimal2.format(distance) + " км - "+
                        decimal.format(cost) + " "
                        + VarApplication.ds_main_settings.getConf("currency", "")+"\n"+
                        "тариф "+tarif_name+add_atr;
                break;
            // The run-to-order layout omits the cost and shows distance and tariff only.
            case 3:
                track_text=getStatusText()+" "+Utils.formatSeconds(all_time)+"\n"+ decimal2.format(distance) + " км\n"+
                        "тариф "+tarif_name+add_atr;
                break;
            case 4:
                track_text=getStatusText()+" "+Utils.formatSeconds(all_time)+"\n"+ decimal2.format(distance) + " км"+add_atr;
                break;
        }

        return track_text;
    }

    public ArrayList getAllPoints() {
        return new ArrayList<ObjectGPSPoint>();
    }

    public double getAdd_btn_cost() {
        return add_btn_cost;
    }

    public void setAdd_btn_cost(double add_btn_cost) {
        this.add_btn_cost = add_btn_cost;
    }

    public double getBack_cost() {
        return back_cost;
    }

    public void setBack_cost(double back_cost) {
        this.back_cost = back_cost;
    }
}
