/*
 * Builds a personal mark from stored values and hands the rest to Registro. The first two super
 * arguments are always 0 and null, and the total is computed here, never read from storage.
 */
package es.lanveto.csidos.cierraelpico;

/**
 * Una marca guardada en el dispositivo: fecha y hora de la partida,
 * tiempo en milisegundos y movimientos extra. Cada movimiento suma un
 * segundo al total, como en el juego.
 * Extiende Registro para usar su tiempo formateado hh:mm:ss.
 */
public class Datos extends Registro implements Comparable<Datos>
{
	private String fecha;
	private String hora;

	/**
	 * @param fecha
	 * @param hora
	 * @param tiempo en milisegundos
	 * @param movimiento movimientos extra
	 */
	public Datos(String fecha, String hora, long tiempo, int movimiento)
	{
		// Example: 5000 ms with 1 move gives 5000 + 1 * 1000 = 6000. The long literal keeps the
		// product in long arithmetic.
		super(0, null, tiempo, movimiento, tiempo + movimiento * 1000L);
		this.fecha = fecha;
		this.hora = hora;
	}

	public String getFecha()
	{
		return fecha;
	}

	public String getHora()
	{
		return hora;
	}

	public int getMovimiento()
	{
		return getPuntosExtra();
	}

	public Long getTotal()
	{
		return getPuntuacionTotal();
	}

	/**
	 * La mejor marca (el total más alto) va primero
	 */
	@Override
	public int compareTo(Datos otro)
	{
		// The arguments are swapped so sorting is descending: totals 6000 and 8000 put the 8000
		// mark first.
		return otro.getTotal().compareTo(getTotal());
	}
}
